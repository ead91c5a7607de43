/*
 * Collects the registration fields, validates them in a fixed order and sends a RegisterRequest
 * through RetrofitClient.apiService. A register tap first runs validateInput and then the
 * connectivity check. Only when both pass does registerUser show a progress dialog and start the
 * call on the IO dispatcher. The response is handled on the main dispatcher, where the dialog is
 * dismissed and a toast reports the outcome. A successful reply with a body closes the screen, and
 * any other outcome keeps it open so the user can retry.
 */
package com.jaltetia.app.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import com.jaltetia.app.R
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.databinding.ActivitySignUpBinding
import com.jaltetia.app.model.request.RegisterRequest
import com.mobile.b2brechargeforum.utils.AppUtilsCommon
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignUpActivity : BaseActivity() {
    private lateinit var binding: ActivitySignUpBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignUpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initCom reads binding, so it must run after inflate and setContentView have assigned it.
        initCom()
    }

    private fun initCom() {
        binding.toolbar.tvTitle.text = getString(R.string.txt_sign_up)
    }

    fun onClickBack(view: View) {
        finish()
    }

    fun onClickRegister(view: View) {
        // && short-circuits, so the connectivity check runs only after every field has passed
        // validation.
        if (validateInput() && AppUtilsCommon.getInternetStatus(this)) {
            registerUser()
        }
    }

    private fun registerUser() {
        AppUtilsCommon.showProgressDialog(this@SignUpActivity)
        val service = RetrofitClient.apiService
        // The coroutine lives in lifecycleScope, so it is cancelled if the activity is destroyed
        // before the reply arrives.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val email = binding.etEmail.text.toString()
                val password = binding.etPassword.text.toString()
                val firstName = binding.etFirstName.text.toString()
                val lastName = binding.etLastName.text.toString()
                val companyName = binding.etCompanyName.text.toString()
                // The constructor order is email, password, first name, last name, company name,
                // which differs from the order the fields are validated in.
                val request = RegisterRequest(email, password, firstName, lastName, companyName)
                val response = service.registerUser(request)
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    AppUtilsCommon.log("TAG", "url " + response.raw().request().url())
                    if (response.isSuccessful) {
                        val data = response.body()
                        Log.e("TAG", "data :  $data")
                        // A 2xx reply with a null body leaves the screen open and shows no toast.
                        if (data != null) {
                            AppUtilsCommon.showInfoToast(applicationContext, data.message.toString())
                            finish()
                        }
                    } else
                        AppUtilsCommon.showErrorToast(applicationContext, getString(R.string.error_server))
                }
            } catch (e: Exception) {
                // Network and parsing exceptions end here: the dialog is dismissed and the
                // exception text is shown as an error toast.
                Log.e("TAG", "e :  $e")
                AppUtilsCommon.dismissProgressDialog()
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.showErrorToast(applicationContext, e.toString())
                }
            }
        }
    }

    /**
     * Stops at the first failing field, sets the error on that field and returns false, so a tap
     * sets at most one error. A password that isValidPassword rejects against the confirmation
     * reuses the confirm-password message.
     */
    private fun validateInput(): Boolean {
        if (binding.etFirstName.text.isEmpty()) {
            binding.etFirstName.error = getString(R.string.enter_first_name)
            return false
        }
        if (binding.etLastName.text.isEmpty()) {
            binding.etLastName.error = getString(R.string.enter_last_name)
            return false
        }
        if (!AppUtilsCommon.isValidEmail(binding.etEmail.text.toString())) {
            binding.etEmail.error = getString(R.string.enter_email)
            return false
        }
        if (binding.etPassword.text.isEmpty()) {
            binding.etPassword.error = getString(R.string.enter_password)
            return false
        }
        if (binding.etConfirmPassword.text.isEmpty()) {
            binding.etConfirmPassword.error = getString(R.string.confirm_your_password)
            return false
        }
        if (!AppUtilsCommon.isValidPassword(binding.etPassword.text.toString(), binding.etConfirmPassword.text.toString())) {
            binding.etConfirmPassword.error = getString(R.string.confirm_your_password)
            return false
        }
        if (binding.etCompanyName.text.isEmpty()) {
            binding.etCompanyName.error = getString(R.string.enter_company_name)
            return false
        }
        return true
    }


}

/*
 * Sends the email address the user typed to the forgot-password endpoint and closes the screen
 * once the server answers with a body. A submit click runs validateInput, then
 * AppUtilsCommon.getInternetStatus, and starts forgotUser only when both return true. forgotUser
 * shows a progress dialog, makes the call on an IO coroutine in lifecycleScope, and switches to
 * the main thread to dismiss the dialog and show a toast.
 */
package com.jaltetia.app.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jaltetia.app.R
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.databinding.ActivityForgotPasswordBinding
import com.jaltetia.app.model.request.ForgotRequest
import com.mobile.b2brechargeforum.api.RequestInterface
import com.mobile.b2brechargeforum.utils.AppUtilsCommon
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForgotPasswordActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any click can arrive; every view is reached through it.
     */
    private lateinit var binding: ActivityForgotPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initCom()
    }

    private fun initCom() {
        binding.toolbar.tvTitle.text = getString(R.string.forgot_password1)
    }

    fun onClickBack(view: View) {
        finish()
    }

    fun onClickSubmit(view: View) {
        // The && short-circuits, so an invalid email skips the connectivity check entirely.
        if (validateInput() && AppUtilsCommon.getInternetStatus(this)) {
            forgotUser()
        }
    }

    private fun forgotUser() {
        AppUtilsCommon.showProgressDialog(this)
        val apiService: RequestInterface = RetrofitClient.apiService
        // Running in lifecycleScope ties the request to the activity, so it is cancelled if the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val email = binding.etEmail.text.toString()
                val forgotRequest = ForgotRequest(email)
                val response = apiService.forgotPassword(forgotRequest)
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        Log.e("TAG", "data $responseBody")
                        // A successful response with a null body dismisses the dialog but neither
                        // toasts nor finishes, leaving the user on this screen.
                        responseBody?.let {
                            AppUtilsCommon.showSuccessToast(applicationContext, it.message.toString())
                            finish()
                        }
                    } else {
                        // Any non-2xx status gets the same generic server error, and the error
                        // body is not read.
                        AppUtilsCommon.showErrorToast(applicationContext, getString(R.string.error_server))
                    }
                }
            } catch (e: Exception) {
                AppUtilsCommon.dismissProgressDialog()
                withContext(Dispatchers.Main) {
                    // The exception's toString, its class name plus message, becomes the toast
                    // text.
                    AppUtilsCommon.showErrorToast(applicationContext, e.toString())
                }
            }
        }
    }

    private fun validateInput(): Boolean {
        if (!AppUtilsCommon.isValidEmail(binding.etEmail.text.toString())) {
            // The error is shown on the field itself, and returning false stops onClickSubmit from
            // sending anything.
            binding.etEmail.error = getString(R.string.enter_email)
            return false
        }
        return true
    }
}

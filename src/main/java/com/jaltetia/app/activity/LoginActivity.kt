/*
 * Runs the sign-in screen: the entered email and password are checked, sent through the Retrofit
 * service on an IO coroutine, and the reply is handled back on the main thread. An error reply
 * puts its error text in a toast. A good reply stores the user's details in PrefManager and opens
 * MainActivity. The progress dialog shown before the request is dismissed on every outcome path,
 * including the exception path.
 */
package com.jaltetia.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowCompat
import com.jaltetia.app.R
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.databinding.ActivityLoginBinding
import com.jaltetia.app.model.request.LoginRequest
import com.jaltetia.app.model.response.LoginErrorResponse
import com.jaltetia.app.model.response.LoginResponse
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.mobile.b2brechargeforum.api.RequestInterface
import com.mobile.b2brechargeforum.prefrence.PrefManager
import com.mobile.b2brechargeforum.utils.AppUtilsCommon
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

class LoginActivity : BaseActivity() {
    private lateinit var binding: ActivityLoginBinding
    private val TAG = "LoginActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing false lets the layout draw behind the system bars. It is set before
        // super.onCreate and before the content view is inflated.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

    }

    /**
     * The request goes out only when both field checks pass and getInternetStatus returns true.
     * Otherwise this handler does nothing more.
     */
    fun onClickLogin(view: View) {
        if (validateInput()) {
            if (AppUtilsCommon.getInternetStatus(this)) {
                loginUser()
            }
        }

    }

    /**
     * The login screen is not finished, so pressing back from sign-up returns here.
     */
    fun onClickSignup(view: View) {
        val intent = Intent(this, SignUpActivity::class.java)
        startActivity(intent)
    }

    /**
     * The checks stop at the first failure, so at most one field shows an error. The password is
     * not trimmed, so a password of only spaces has a length above zero and passes.
     */
    private fun validateInput(): Boolean {
        if (!AppUtilsCommon.isValidEmail(binding.etEmail.text.toString())) {
            binding.etEmail.error = getString(R.string.enter_email)
            return false
        } else if (binding.etPassword.text.length == 0
        ) {
            binding.etPassword.error = getString(R.string.enter_password)
            return false
        }
        return true
    }

    private fun loginUser() {
        AppUtilsCommon.showProgressDialog(this)
        val requestInterface: RequestInterface = RetrofitClient.apiService
        // The network call runs on Dispatchers.IO. Every toast, dialog and navigation step is
        // switched to Dispatchers.Main through withContext.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val request = LoginRequest(binding.etEmail.text.toString(),
                    binding.etPassword.text.toString())
                val response: Response<ResponseBody> = requestInterface.loginUser(request)
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    if (response.isSuccessful) {
                        // The body stream is read once into a string, which is then used for both
                        // the error-field check and the Gson parse. A null body skips both
                        // branches, so only the dialog is dismissed.
                        val jsonResponse: String? = response.body()?.string()
                        AppUtilsCommon.log("TAG",jsonResponse.toString())
                        if (jsonResponse != null) {
                            // A successful body with an "error" field is treated as a failed login
                            if(JsonParser.parseString(jsonResponse).asJsonObject.has("error")){
                                val loginResponse: LoginErrorResponse = Gson().fromJson(jsonResponse, LoginErrorResponse::class.java)
                                AppUtilsCommon.showErrorToast(applicationContext, loginResponse.error.toString())
                            }else {
                                val loginResponse: LoginResponse = Gson().fromJson(jsonResponse, LoginResponse::class.java)
                                // The login flag and the profile fields are saved under the pref_
                                // keys before navigating. If a field is null, toString stores the
                                // text "null".
                                PrefManager.saveBoolean(this@LoginActivity,
                                    "pref_login",true)
                                PrefManager.saveString(this@LoginActivity,"pref_user_id",loginResponse.userId.toString())
                                PrefManager.saveString(this@LoginActivity,"pref_firstname",loginResponse.firstName.toString())
                                PrefManager.saveString(this@LoginActivity,"pref_lastname",loginResponse.lastName.toString())
                                PrefManager.saveString(this@LoginActivity,"pref_email",loginResponse.email.toString())
                                PrefManager.saveString(this@LoginActivity,"pref_companyname",loginResponse.companyName.toString())

                                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                startActivity(intent)
                                // Finishing removes this screen from the back stack, so pressing
                                // back from MainActivity does not return to the login form.
                                finish()
                            }

                        }
                    } else {
                        // A non-2xx reply is expected to carry the same error shape as a failed
                        // 2xx reply, so both are shown through the error field of
                        // LoginErrorResponse.
                        val errorBody = response.errorBody()?.string()
                        val errorResponse: LoginErrorResponse = Gson().fromJson(errorBody, LoginErrorResponse::class.java)
                        AppUtilsCommon.showErrorToast(applicationContext, errorResponse.error.toString())


                    }
                }
            } catch (e: Exception) {
                // Network or parsing failures close the progress dialog and show the server error.
                AppUtilsCommon.dismissProgressDialog()
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.showErrorToast(applicationContext, getString(R.string.error_server))
                }
            }
        }
    }

    /**
     * As with sign-up, this screen stays open underneath the forgot-password screen.
     */
    fun onClickForgotPassword(view: View) {
        val intent = Intent(this, ForgotPasswordActivity::class.java)
        startActivity(intent)
    }
}

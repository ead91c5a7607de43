/*
 * Drives LoginActivity, SignUpActivity and ForgotPasswordActivity under Robolectric, with TestApp
 * registering users and making fresh emails. The tests check field errors, toasts, saved
 * preferences and which screen opens next. Each case checks field validation first, then both a
 * refused and an accepted request. waitUntil polls because the requests finish asynchronously.
 */
package com.jaltetia.app

import android.widget.Button
import android.widget.EditText
import com.jaltetia.app.TestApp.waitUntil
import com.jaltetia.app.activity.ForgotPasswordActivity
import com.jaltetia.app.activity.LoginActivity
import com.jaltetia.app.activity.MainActivity
import com.jaltetia.app.activity.SignUpActivity
import com.mobile.b2brechargeforum.prefrence.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign in, sign up and forgot password, through their screens and the server replacement. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun setUp() {
        // Runs before each test; resetting ShadowToast makes the toast count and the latest-toast
        // checks see only this test's toasts.
        TestApp.setUp()
        ShadowToast.reset()
    }

    /**
     * setText under a readable name; it fires text watchers but sends no key events.
     */
    private fun EditText.type(text: String) = setText(text)

    /**
     * Text of the most recent toast since the reset, or null if there was none.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun signInChecksFieldsThenSignsInOrToastsTheServerError() {
        // The returned user supplies the email and userId that the later steps check.
        val user = TestApp.register(password = "right1")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val email = login.findViewById<EditText>(R.id.etEmail)
        val password = login.findViewById<EditText>(R.id.etPassword)
        val button = login.findViewById<Button>(R.id.btnLogin)

        // With an invalid email and an empty password, the email error is the one checked.
        email.type("not-an-email")
        button.performClick()
        assertEquals(login.getString(R.string.enter_email), email.error)

        // Once the email is valid, the empty password gets its error.
        email.type(user.email!!)
        button.performClick()
        assertEquals(login.getString(R.string.enter_password), password.error)

        password.type("wrong1")
        button.performClick()
        // A wrong password reaches the server; its message is toasted and pref_login stays false.
        waitUntil("the error toast") { toast() == "Invalid email or password" }
        assertFalse(PrefManager.getBoolean(login, "pref_login"))

        password.type("right1")
        button.performClick()
        // On success LoginActivity finishes and starts MainActivity, having saved the flag, user
        // id, first name and company.
        waitUntil("MainActivity") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(PrefManager.getBoolean(login, "pref_login"))
        assertEquals(user.userId, PrefManager.getString(login, "pref_user_id"))
        assertEquals("Ada", PrefManager.getString(login, "pref_firstname"))
        assertEquals("Engines Ltd", PrefManager.getString(login, "pref_companyname"))
    }

    @Test
    fun signUpChecksFieldsInOrderRegistersAndRefusesATakenEmail() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Robolectric records the started intent instead of launching it, so the sign-up screen is
        // built separately below.
        login.findViewById<android.view.View>(R.id.txtSignUp).performClick()
        assertEquals(SignUpActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // Types up to six values into the fields in this order, then calls onClickRegister
        // directly; the view argument is only a placeholder.
        fun fill(activity: SignUpActivity, vararg values: String) {
            listOf(R.id.etFirstName, R.id.etLastName, R.id.etEmail, R.id.etPassword, R.id.etConfirmPassword, R.id.etCompanyName)
                .zip(values).forEach { (id, value) -> activity.findViewById<EditText>(id).type(value) }
            activity.onClickRegister(activity.findViewById(R.id.etEmail))
        }
        val email = TestApp.newEmail()
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // The first text TestApp.texts returns is the sign-up heading.
        assertEquals(signUp.getString(R.string.txt_sign_up), TestApp.texts(signUp).first())
        // Each fill breaks one field while the rest stay valid, checking first name, email,
        // confirmation match and company in turn.
        fill(signUp, "", "Lovelace", email, "pw1", "pw1", "Engines")
        assertEquals(signUp.getString(R.string.enter_first_name), signUp.findViewById<EditText>(R.id.etFirstName).error)
        fill(signUp, "Ada", "Lovelace", "bad", "pw1", "pw1", "Engines")
        assertEquals(signUp.getString(R.string.enter_email), signUp.findViewById<EditText>(R.id.etEmail).error)
        fill(signUp, "Ada", "Lovelace", email, "pw1", "pw2", "Engines")
        assertEquals(signUp.getString(R.string.confirm_your_password), signUp.findViewById<EditText>(R.id.etConfirmPassword).error)
        fill(signUp, "Ada", "Lovelace", email, "pw1", "pw1", "")
        assertEquals(signUp.getString(R.string.enter_company_name), signUp.findViewById<EditText>(R.id.etCompanyName).error)
        // Validation failures show field errors only, never a toast.
        assertEquals(0, ShadowToast.shownToastCount())

        // The complete form registers the fresh email, closes the screen and toasts the success
        // text.
        fill(signUp, "Ada", "Lovelace", email, "pw1", "pw1", "Engines")
        waitUntil("the screen to close") { signUp.isFinishing }
        assertEquals("Registration successful", toast())

        // Reusing the same email is refused: error_server is toasted and the screen stays open.
        val again = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        fill(again, "Bob", "Byron", email, "pw2", "pw2", "Poems")
        waitUntil("the error toast") { toast() == again.getString(R.string.error_server) }
        assertFalse(again.isFinishing)
    }

    @Test
    fun forgotPasswordChecksTheEmailAndToastsTheServerAnswer() {
        val user = TestApp.register()
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        val email = forgot.findViewById<EditText>(R.id.etEmail)
        // A value with no @ fails the local email check.
        email.type("nobody")
        forgot.onClickSubmit(email)
        assertEquals(forgot.getString(R.string.enter_email), email.error)

        // A fresh, unregistered email is refused by the server, so the generic error is toasted
        // and the screen stays open.
        email.type(TestApp.newEmail())
        forgot.onClickSubmit(email)
        waitUntil("the error toast") { toast() == forgot.getString(R.string.error_server) }
        assertFalse(forgot.isFinishing)

        // A registered email succeeds; the screen closes and the toast quotes the address.
        email.type(user.email!!)
        forgot.onClickSubmit(email)
        waitUntil("the screen to close") { forgot.isFinishing }
        assertEquals("A password reset link was sent to ${user.email}", toast())
    }
}

/*
 * Checks that a login attempt with no active network shows the no-internet dialog and sends
 * nothing. The server's request count is read before the tap and compared after it, and no next
 * screen may start.
 */
package com.jaltetia.app

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.EditText
import com.jaltetia.app.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NoConnectionTest {
    @Test
    fun withoutNetworkTheNoticeShowsAndNothingIsSent() {
        TestApp.setUp()
        val manager = TestApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is how this test makes the device offline.
        shadowOf(manager).setActiveNetworkInfo(null)
        val sent = TestApp.server.requestCount
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etEmail).setText("ada@mail.example")
        login.findViewById<EditText>(R.id.etPassword).setText("secret1")
        login.onClickLogin(login.findViewById(R.id.btnLogin))
        // Gives any background work time to start a request before the main looper runs the queued
        // UI work.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()

        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        assertTrue(TestApp.texts(notice.window!!.decorView).contains(login.getString(R.string.nointernet)))
        assertEquals(sent, TestApp.server.requestCount)
        assertNull(shadowOf(login).nextStartedActivity)
    }
}

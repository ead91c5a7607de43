/*
 * Checks when SplashActivity leaves and where it goes, moving the main looper's clock by hand.
 * nextScreenAfterSplash builds a splash screen and confirms that nothing has started by 2.9 s and
 * that the screen has finished by 3.1 s. It then returns the screen that was opened. pref_login
 * decides between LoginActivity and MainActivity.
 */
package com.jaltetia.app

import android.os.Looper
import com.jaltetia.app.activity.LoginActivity
import com.jaltetia.app.activity.MainActivity
import com.jaltetia.app.activity.SplashActivity
import com.mobile.b2brechargeforum.prefrence.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun setUp() = TestApp.setUp()

    private fun nextScreenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun splashOpensLoginWhenSignedOutAndMainWhenSignedIn() {
        assertEquals(LoginActivity::class.java.name, nextScreenAfterSplash())
        PrefManager.saveBoolean(TestApp.context, "pref_login", true)
        assertEquals(MainActivity::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun splashLeftEarlyOpensNothingAndRotatedOpensOnce() {
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Leaving at 1 s and destroying the screen must cancel the pending start, so that 3 s
        // later nothing has been opened.
        left.get().onBackPressed()
        left.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertNull(shadowOf(left.get()).nextStartedActivity)

        val rotated = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Recreating the screen at 1 s, as a rotation does, must still give exactly one start. The
        // second read, after 3.1 s more, finds none.
        rotated.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals(LoginActivity::class.java.name, shadowOf(rotated.get()).nextStartedActivity?.component?.className)
        assertNull(shadowOf(rotated.get()).nextStartedActivity)
    }
}

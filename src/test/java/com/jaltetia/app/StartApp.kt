package com.jaltetia.app

import android.os.Looper
import com.jaltetia.app.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as its host does: SplashActivity is launched, and the screen it reaches is
 * printed. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        TestApp.setUp()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("Started ${splash.javaClass.simpleName}: ${TestApp.texts(splash)}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = Robolectric.buildActivity(
            Class.forName(shadowOf(splash).nextStartedActivity.component!!.className) as Class<android.app.Activity>
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen reached: ${next.javaClass.simpleName}: ${TestApp.texts(next)}")
    }
}

/*
 * Checks that MainActivity, run against the local API server, saves the app info and subscription
 * status into PrefManager and decides whether to send the user to the plans screen. gateOpens
 * starts a fresh MainActivity and returns the screen it launched, or null if it launched none.
 * Callers must blank pref_subscription_status first, so that its wait means a new check has
 * finished. The gate test walks three cases in order: a user with no plan, then a first device and
 * a second device on a one-device plan.
 */
package com.jaltetia.app

import android.provider.Settings
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jaltetia.app.TestApp.waitUntil
import com.jaltetia.app.activity.MainActivity
import com.jaltetia.app.activity.Subscribe2Activity
import com.mobile.b2brechargeforum.prefrence.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen, its app info and the subscription gate. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = TestApp.setUp()

    private fun gateOpens(): String? {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // An empty status means the check has not answered yet, so waiting for a non-empty one
        // makes the started-activity read below meaningful.
        waitUntil("the subscription status") { PrefManager.getString(main, "pref_subscription_status").isNotEmpty() }
        return shadowOf(main).nextStartedActivity?.component?.className
    }

    @Test
    fun mainSavesAppInfoAndKeepsASubscribedUser() {
        TestApp.signInSubscribed()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the app info and status") {
            // Both values are needed because the app info and the subscription status arrive from
            // separate requests.
            PrefManager.getBoolean(main, "pref_app_info") && PrefManager.getString(main, "pref_product_id").isNotEmpty()
        }
        assertEquals("Vehicle guides for drivers, fleets and workshops.", PrefManager.getString(main, "pref_about_us"))
        assertEquals("https://www.company.example/contact", PrefManager.getString(main, "pref_contact_us"))
        assertEquals("Active", PrefManager.getString(main, "pref_subscription_status"))
        assertEquals("monthly", PrefManager.getString(main, "pref_base_product_id"))
        // The signed-in main screen offers five bottom tabs.
        assertEquals(5, main.findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.size())
        assertFalse(main.isFinishing)
    }

    @Test
    fun gateSendsAUserWithoutSubscriptionOrOverTheDeviceLimitToThePlans() {
        // This user is registered and marked as signed in, but no purchase is recorded, so the
        // gate sends the user to Subscribe2Activity.
        val user = TestApp.register()
        PrefManager.saveBoolean(TestApp.context, "pref_login", true)
        PrefManager.saveString(TestApp.context, "pref_user_id", user.userId!!)
        assertEquals(Subscribe2Activity::class.java.name, gateOpens())

        // evc_single allows one active device: this first device stays, a second one is sent away
        TestApp.signInSubscribed("evc_single")
        // Blanked so that gateOpens waits for this run's status instead of returning at once on
        // the value the previous run saved.
        PrefManager.saveString(TestApp.context, "pref_subscription_status", "")
        assertEquals(null, gateOpens())
        // setUp names this machine device-1, the device that signInSubscribed recorded; switching
        // to device-2 makes a second device on the same one-device plan.
        Settings.Secure.putString(TestApp.context.contentResolver, Settings.Secure.ANDROID_ID, "device-2")
        PrefManager.saveString(TestApp.context, "pref_subscription_status", "")
        assertEquals(Subscribe2Activity::class.java.name, gateOpens())
    }
}

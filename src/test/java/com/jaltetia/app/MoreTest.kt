/*
 * Drives the More tab of MainActivity against the local API server. openMore selects the tab and
 * waits for its cards. open taps a card and waits until the More cards leave the view tree. The
 * tests then read the opened page's views, WebView URLs, dialogs and toasts. Sign-in state comes
 * from PrefManager values written by TestApp or by the test itself. ShadowToast is reset before
 * each test, so a toast matched by waitUntil cannot be left over from an earlier test.
 */
package com.jaltetia.app

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jaltetia.app.TestApp.leaveWhileLoading
import com.jaltetia.app.TestApp.texts
import com.jaltetia.app.TestApp.waitUntil
import com.jaltetia.app.activity.LoginActivity
import com.jaltetia.app.activity.MainActivity
import com.jaltetia.app.activity.Subscribe2Activity
import com.jaltetia.app.adapter.DeviceAdapter
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.interfaces.GetDeviceCallBack
import com.jaltetia.app.model.request.LoginRequest
import com.jaltetia.app.model.request.SubscriptionStatusRequest
import com.jaltetia.app.model.response.DeviceItem
import com.mobile.b2brechargeforum.prefrence.PrefManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The More tab with its pages, the profile and the devices. */
@RunWith(RobolectricTestRunner::class)
class MoreTest {
    @Before
    fun setUp() {
        TestApp.setUp()
        ShadowToast.reset()
    }

    private fun openMore(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.more
        // The About Us card is on screen only once the More page is laid out, so it marks the tab
        // as ready.
        waitUntil("the More tab") { main.findViewById<View>(R.id.cardAboutUs)?.isShown == true }
        return main
    }

    private fun open(main: MainActivity, card: Int) {
        main.findViewById<View>(card).performClick()
        // The More cards vanish from the hierarchy once the chosen page replaces them, which
        // signals that the page opened.
        waitUntil("the page") { main.findViewById<View>(R.id.cardAboutUs) == null }
    }

    private fun deleteAccount(main: MainActivity) {
        main.findViewById<View>(R.id.cardDeleteAccount).performClick()
        // Confirms the deletion in the dialog that the delete card just showed; no answer is
        // awaited here.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnDelete).performClick()
    }

    private fun loadedUrl(main: MainActivity) = shadowOf(main.findViewById<WebView>(R.id.webview)).lastLoadedUrl

    @Test
    fun signedOutMoreOffersSignIn() {
        val main = openMore()
        // No one is signed in after setUp, so the profile card is hidden and the sign-in card
        // leads to LoginActivity.
        assertFalse(main.findViewById<View>(R.id.cardProfile).isShown)
        main.findViewById<View>(R.id.cardSignIn).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInMoreShowsAboutUsPagesAndSubscription() {
        TestApp.signInSubscribed()
        val main = openMore()
        // Waits for the app info, which supplies the About Us text and the contact and privacy
        // URLs checked below.
        waitUntil("the app info") { PrefManager.getBoolean(main, "pref_app_info") }
        assertFalse(main.findViewById<View>(R.id.cardSignIn).isShown)

        main.findViewById<View>(R.id.cardAboutUs).performClick()
        val about = ShadowDialog.getLatestDialog()
        assertTrue(texts(about.window!!.decorView).contains("Vehicle guides for drivers, fleets and workshops."))
        about.dismiss()

        open(main, R.id.cardBlog)
        assertEquals(main.getString(R.string.blog_url), loadedUrl(main))
        // Back returns to the More tab. The wait must see its cards again before the next open,
        // because open only checks that they are gone.
        main.onBackPressed()
        waitUntil("More") { main.findViewById<View>(R.id.cardAboutUs)?.isShown == true }
        open(main, R.id.cardContactUs)
        assertEquals("https://www.company.example/contact", loadedUrl(main))
        main.onBackPressed()
        waitUntil("More") { main.findViewById<View>(R.id.cardAboutUs)?.isShown == true }
        open(main, R.id.cardPrivacyPolicy)
        assertEquals("https://www.company.example/privacy", loadedUrl(main))
        main.onBackPressed()
        waitUntil("More") { main.findViewById<View>(R.id.cardAboutUs)?.isShown == true }

        main.findViewById<View>(R.id.cardSubscription).performClick()
        // Built from the intent that the More tab started. Here the toolbar is shown, while
        // SubscriptionTest opens the same screen without an intent and finds the toolbar gone.
        val plans = Robolectric.buildActivity(Subscribe2Activity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(plans.findViewById<View>(R.id.toolbar).isShown)
        plans.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(plans.isFinishing)
    }

    @Test
    fun profileShowsTheUserSignsOutAndDeletesTheAccount() {
        val user = TestApp.signInSubscribed()
        PrefManager.saveString(TestApp.context, "pref_firstname", "Ada")
        PrefManager.saveString(TestApp.context, "pref_companyname", "Engines Ltd")
        var main = openMore()
        open(main, R.id.cardProfile)
        assertEquals("Ada", main.findViewById<EditText>(R.id.etFirstName).text.toString())
        assertEquals(user.email, main.findViewById<EditText>(R.id.etEmail).text.toString())
        assertEquals("Engines Ltd", main.findViewById<EditText>(R.id.etCompanyName).text.toString())

        // Signing out finishes the screen, starts a fresh MainActivity and clears pref_login and
        // pref_email.
        shadowOf(main).clickMenuItem(R.id.action_signout)
        assertTrue(main.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(PrefManager.getBoolean(main, "pref_login"))
        assertEquals("", PrefManager.getString(main, "pref_email"))

        // Signs the same user back in, but with an email that was never registered.
        PrefManager.saveBoolean(TestApp.context, "pref_login", true)
        PrefManager.saveString(TestApp.context, "pref_user_id", user.userId!!)
        PrefManager.saveString(TestApp.context, "pref_email", "nobody@mail.example")
        main = openMore()
        open(main, R.id.cardProfile)
        // The first deletion goes out for the wrong email, and back is pressed before its answer
        // arrives. The wait inside leaveWhileLoading fails the test if that late answer crashes
        // the app.
        deleteAccount(main)
        leaveWhileLoading(main) { main.onBackPressed() }
        // Restores the real email so that the second deletion removes this account.
        PrefManager.saveString(TestApp.context, "pref_email", user.email!!)
        open(main, R.id.cardProfile)
        deleteAccount(main)
        waitUntil("the deletion") { ShadowToast.getTextOfLatestToast() == "Your account was deleted" }
        assertTrue(main.isFinishing)
        assertFalse(PrefManager.getBoolean(main, "pref_login"))
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Logging in with the old password now yields an error body, which shows that the server
        // removed the account.
        val answer = runBlocking { RetrofitClient.apiService.loginUser(LoginRequest(user.email!!, "secret1")).body()!!.string() }
        assertTrue(answer.contains("error"))
    }

    @Test
    fun devicesListsTheUsersDevicesAndTogglesOne() {
        val user = TestApp.signInSubscribed()
        // Records a second device, device-2 named Tablet, for the same user. signInSubscribed
        // already recorded device-1 under the name test.
        runBlocking {
            RetrofitClient.apiService.getSubscriptionStatus(SubscriptionStatusRequest(
                "device-2", user.userId!!, "", "", "android", "Tablet", "", ""))
        }
        val main = openMore()
        main.findViewById<View>(R.id.cardDevices).performClick()
        // Leaves the devices page before the list arrives, to show that a late answer does not
        // crash the app.
        leaveWhileLoading(main) { main.onBackPressed() }
        open(main, R.id.cardDevices)
        waitUntil("the devices") { texts(main).containsAll(listOf("test", "Tablet")) }
        val list = main.findViewById<RecyclerView>(R.id.rvDevices)
        // Picks the row by its text, so the test does not depend on the order of the rows.
        val tablet = (0 until list.childCount).map { list.getChildAt(it) }.first { "Tablet" in texts(it) }
        assertTrue(tablet.findViewById<Switch>(R.id.swActive).isChecked)
        // Tapping the checked switch deactivates the device. The list then loads again and must
        // show the Tablet switch off.
        tablet.findViewById<Switch>(R.id.swActive).performClick()
        waitUntil("the update") { ShadowToast.getTextOfLatestToast() == "Device deactivated" }
        waitUntil("the reloaded list") {
            (0 until list.childCount).map { list.getChildAt(it) }.any {
                "Tablet" in texts(it) && !it.findViewById<Switch>(R.id.swActive).isChecked
            }
        }
    }

    @Test
    fun aRecycledDeviceRowReportsNoToggle() {
        val toggled = mutableListOf<DeviceItem>()
        val adapter = DeviceAdapter(TestApp.context, listOf(DeviceItem("1", "Phone", 1), DeviceItem("2", "Tablet", 0)),
            object : GetDeviceCallBack {
                override fun getSelectedDevice(deviceItem: DeviceItem, isactive: Boolean) { toggled += deviceItem }
            })
        // A plain FrameLayout parent is enough for the adapter to inflate a row outside any
        // RecyclerView.
        val row = adapter.onCreateViewHolder(FrameLayout(TestApp.context), 0)
        adapter.onBindViewHolder(row, 0)
        // Rebinding the same holder to the second item changes what the row shows, but it must not
        // report a toggle through the callback.
        adapter.onBindViewHolder(row, 1)
        assertEquals(emptyList<DeviceItem>(), toggled)
    }

    @Test
    fun devicesShowsNoDataWithoutDevices() {
        // No one is signed in here, so the device list comes back empty and the no-data text
        // appears.
        val main = openMore()
        open(main, R.id.cardDevices)
        waitUntil("the no-data text") { texts(main).contains(main.getString(R.string.no_data_found)) }
    }
}

/*
 * Checks the plan cards of Subscribe2Activity and the paywall of SubscribeActivity against the
 * local API server and the BillingClient object. Its nextFlowPays decides whether a purchase flow
 * pays, and its ownedPurchases lists what is owned. setUp empties both before each test. A paid
 * flow is expected to finish the screen and start MainActivity, while an unpaid one leaves
 * everything as it was.
 */
package com.jaltetia.app

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.jaltetia.app.TestApp.texts
import com.jaltetia.app.TestApp.waitUntil
import com.jaltetia.app.activity.MainActivity
import com.jaltetia.app.activity.PrivacyPolicyActivity
import com.jaltetia.app.activity.Subscribe2Activity
import com.jaltetia.app.activity.SubscribeActivity
import com.jaltetia.app.activity.TermsActivity
import com.mobile.b2brechargeforum.prefrence.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The plans screen and the paywall, with the billing stand-in unpaid unless a test sets a purchase. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    @Before
    fun setUp() = TestApp.setUp()

    /**
     * Finds the shown card whose title matches and returns its subscribe button. It throws if no
     * shown card has that title.
     */
    private fun planButton(activity: Subscribe2Activity, title: String): Button {
        val list = activity.findViewById<RecyclerView>(R.id.planRecyclerView)
        val card = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.planTitle).text == title }
        return card.findViewById(R.id.subscribeButton)
    }

    @Test
    fun plansFollowTheTabsAndAPaidPurchaseIsSentToTheServerAndOpensMain() {
        val user = TestApp.register()
        PrefManager.saveString(TestApp.context, "pref_user_id", user.userId!!)
        // The saved plan, evc_basic on a yearly base, is what the yearly tab must mark as
        // Purchased.
        PrefManager.saveString(TestApp.context, "pref_subscription_status", "Active")
        PrefManager.saveString(TestApp.context, "pref_product_id", "evc_basic")
        PrefManager.saveString(TestApp.context, "pref_base_product_id", "yearly")
        val plans = Robolectric.buildActivity(Subscribe2Activity::class.java).setup().get()
        val monthly = listOf("Single", "$1.99/month", "1 Device", "Subscribe now", "Basic", "Free/month", "3 Devices", "Try free for 30 days")
        waitUntil("the monthly plans") { texts(plans).containsAll(monthly) }
        // Opened without an intent, the plans screen hides its toolbar.
        assertEquals(View.GONE, plans.findViewById<View>(R.id.toolbar).visibility)

        plans.findViewById<View>(R.id.tabYearly).performClick()
        waitUntil("the yearly plans") { texts(plans).containsAll(listOf("$19.99/year", "$49.99/year")) }
        assertFalse(planButton(plans, "Basic").isEnabled)
        assertEquals("Purchased", planButton(plans, "Basic").text)

        plans.findViewById<View>(R.id.tabMonthly).performClick()
        waitUntil("the monthly plans") { texts(plans).containsAll(monthly) }
        planButton(plans, "Single").performClick()
        // The condition holds at once, so this is a single 20 ms looper pass that lets the
        // canceled flow's callbacks run.
        waitUntil("the canceled flow") { true }
        assertNull(shadowOf(plans).nextStartedActivity)
        // nextFlowPays is still false, so the flow did not pay: nothing opens and nothing is
        // owned.
        assertTrue(BillingClient.ownedPurchases.isEmpty())

        BillingClient.nextFlowPays = true
        planButton(plans, "Single").performClick()
        waitUntil("MainActivity") { plans.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(plans).nextStartedActivity.component!!.className)
        // The paid purchase was acknowledged before the screen moved on.
        assertTrue(BillingClient.ownedPurchases.single().isAcknowledged)

        // With pref_login set, MainActivity fetches the status again. evc_single on a monthly base
        // shows that the server recorded the purchase made above.
        PrefManager.saveBoolean(TestApp.context, "pref_login", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the recorded plan") { PrefManager.getString(main, "pref_product_id") == "evc_single" }
        assertEquals("monthly", PrefManager.getString(main, "pref_base_product_id"))
    }

    @Test
    fun paywallOffersTrialRestoresNothingAndOpensItsPages() {
        // The paywall's privacy link must open the URL saved here.
        PrefManager.saveString(TestApp.context, "pref_privacy_policy", "https://www.company.example/privacy")
        val paywall = Robolectric.buildActivity(SubscribeActivity::class.java).setup().get()
        waitUntil("the offer") { paywall.findViewById<View>(R.id.main).isShown }
        assertTrue(texts(paywall).contains(paywall.getString(R.string._30_days_free_then_1_99_per_year)))

        // setUp left ownedPurchases empty, so restore finds nothing.
        paywall.findViewById<View>(R.id.tvRestore).performClick()
        waitUntil("the restore toast") { ShadowToast.getTextOfLatestToast() == "No purchases found to restore" }

        paywall.findViewById<View>(R.id.tvPrivacyPolicy).performClick()
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, shadowOf(paywall).nextStartedActivity).setup().get()
        assertEquals("https://www.company.example/privacy", shadowOf(privacy.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        paywall.findViewById<View>(R.id.tvTermsUse).performClick()
        val terms = Robolectric.buildActivity(TermsActivity::class.java, shadowOf(paywall).nextStartedActivity).setup().get()
        assertEquals(terms.getString(R.string.terms_url), shadowOf(terms.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        BillingClient.nextFlowPays = true
        // Picks the yearly offer and then starts the trial. The single owned purchase must carry
        // that offer's product id.
        paywall.findViewById<View>(R.id.tvYearly).performClick()
        paywall.findViewById<View>(R.id.tvFreeTrail).performClick()
        waitUntil("MainActivity") { paywall.isFinishing }
        assertEquals(listOf("tht9fyhwdh"), BillingClient.ownedPurchases.single().products)
        assertEquals(MainActivity::class.java.name, shadowOf(paywall).nextStartedActivity.component!!.className)
    }

    @Test
    fun paywallOpensMainForAnOwnedPurchase() {
        // A purchase owned before the screen starts sends the user straight to MainActivity, with
        // no tap.
        BillingClient.ownedPurchases.add(Purchase(listOf("248tmfza5c"), "owned-token"))
        val paywall = Robolectric.buildActivity(SubscribeActivity::class.java).setup().get()
        waitUntil("MainActivity") { paywall.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(paywall).nextStartedActivity.component!!.className)
    }
}

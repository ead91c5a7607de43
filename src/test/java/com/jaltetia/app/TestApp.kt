package com.jaltetia.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import apiserver.ApiServer
import com.android.billingclient.api.BillingClient
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.model.request.LoginRequest
import com.jaltetia.app.model.request.RegisterRequest
import com.jaltetia.app.model.request.SubscriptionStatusRequest
import com.jaltetia.app.model.response.LoginResponse
import com.google.gson.Gson
import com.mobile.b2brechargeforum.prefrence.PrefManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** What the tests share: the API server replacement on this machine, and waiting as a user waits. */
object TestApp {
    val server: ApiServer by lazy { ApiServer() }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** What the app threw on its own threads, where a device would have stopped it. */
    private val crashes = CopyOnWriteArrayList<Throwable>()

    /** Points the native stand-in's setting at the server, and starts with nothing bought. */
    fun setUp() {
        crashes.clear()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        System.setProperty("api.base.url", server.baseUrl)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        BillingClient.ownedPurchases.clear()
        BillingClient.nextFlowPays = false
    }

    /**
     * Runs the main looper, as the screen would, until the condition holds or 10 s have passed;
     * fails at once if the app crashed.
     */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Opens the screen that the last tap asked for, leaves it before its answer, and waits a second. */
    fun leaveWhileLoading(activity: FragmentActivity, leave: () -> Unit) {
        activity.supportFragmentManager.executePendingTransactions()
        leave()
        activity.supportFragmentManager.executePendingTransactions()
        val end = System.currentTimeMillis() + 1_000
        waitUntil("a second") { System.currentTimeMillis() >= end }
    }

    fun newEmail() = "user-${UUID.randomUUID()}@mail.example"

    /** Registers a user on the server and returns its sign-in answer. */
    fun register(email: String = newEmail(), password: String = "secret1"): LoginResponse = runBlocking {
        val api = RetrofitClient.apiService
        api.registerUser(RegisterRequest(email, password, "Ada", "Lovelace", "Engines Ltd"))
        val body = api.loginUser(LoginRequest(email, password)).body()!!.string()
        Gson().fromJson(body, LoginResponse::class.java)
    }

    /** A signed-in user whose purchase of the plan the server recorded. */
    fun signInSubscribed(productId: String = "evc_basic"): LoginResponse {
        val user = register()
        runBlocking {
            RetrofitClient.apiService.getSubscriptionStatus(SubscriptionStatusRequest(
                "device-1", user.userId!!, "monthly", productId, "android", "test", "token-1", ""))
        }
        PrefManager.saveBoolean(context, "pref_login", true)
        PrefManager.saveString(context, "pref_user_id", user.userId!!)
        PrefManager.saveString(context, "pref_email", user.email!!)
        return user
    }

    /** Taps the row or control that shows this text. */
    fun click(root: View, text: String) {
        var view: View = shownTexts(root).firstOrNull { it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** The texts that a screen shows. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = shownTexts(view).map { it.text.toString() }

    private fun shownTexts(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view)
        else -> emptyList()
    }
}

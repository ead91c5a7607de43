/*
 * Loads a web address into the layout's WebView when the screen is created. pageUrl is the hook:
 * here it reads a saved preference, where an unset key gives an empty string, and TermsActivity
 * overrides it with a string resource.
 */
package com.jaltetia.app.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.jaltetia.app.R
import com.mobile.b2brechargeforum.prefrence.PrefManager

/**
 * Shows the privacy policy page whose address MainActivity saved.
 */
open class PrivacyPolicyActivity : AppCompatActivity() {
    open fun pageUrl(): String = PrefManager.getString(this, "pref_privacy_policy")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        findViewById<WebView>(R.id.webview).loadUrl(pageUrl())
    }
}

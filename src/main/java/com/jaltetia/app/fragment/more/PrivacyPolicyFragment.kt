/*
 * Inflates a web-view layout, titles the activity from titleRes and loads pageUrl. Blogfragment
 * and ContactUsFragment change only these two hooks.
 */
package com.jaltetia.app.fragment.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.jaltetia.app.R
import com.mobile.b2brechargeforum.prefrence.PrefManager

/**
 * Shows the privacy policy page whose address MainActivity saved.
 */
open class PrivacyPolicyFragment : Fragment() {
    /**
     * An unset key yields an empty string here.
     */
    open fun pageUrl(): String = PrefManager.getString(requireContext(), "pref_privacy_policy")

    open fun titleRes(): Int = R.string.privacy_policy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_privacy_policy, container, false)
        // Both hooks run inside onCreateView, so overrides must work once the fragment has a
        // context.
        requireActivity().title = getString(titleRes())
        val webView = view.findViewById<WebView>(R.id.webview)
        // Links open inside the page rather than in another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(pageUrl())
        return view
    }
}

package com.jaltetia.app.activity

import com.jaltetia.app.R

/**
 * Shows the terms of use page.
 */
class TermsActivity : PrivacyPolicyActivity() {
    override fun pageUrl(): String = getString(R.string.terms_url)
}

package com.jaltetia.app.fragment.more

import com.jaltetia.app.R
import com.mobile.b2brechargeforum.prefrence.PrefManager

/**
 * Shows the contact page whose address MainActivity saved.
 */
class ContactUsFragment : PrivacyPolicyFragment() {
    override fun pageUrl(): String = PrefManager.getString(requireContext(), "pref_contact_us")

    override fun titleRes(): Int = R.string.contactus
}

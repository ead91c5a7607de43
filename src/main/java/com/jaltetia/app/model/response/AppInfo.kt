/*
 * Page data from app-info. Gson maps the snake_case keys, and any key missing from the JSON stays
 * null.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class AppInfo(
    @SerializedName("about_us_content")
    val aboutUsContent: String? = null,

    @SerializedName("contact_us_page_url")
    val contactUsPageUrl: String? = null,

    @SerializedName("privacy_policy_page_url")
    val privacyPolicyPageUrl: String? = null
)

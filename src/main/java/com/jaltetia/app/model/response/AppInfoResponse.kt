/*
 * Top-level reply of app-info, wrapping AppInfo under app_info.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class AppInfoResponse(
    @SerializedName("app_info")
    val appInfo: AppInfo? = null
)

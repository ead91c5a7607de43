/*
 * One device from the devices call. isActive keeps the server's integer flag, and each field is
 * null when absent.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class DeviceItem(
    @SerializedName("device_uuid")
    val deviceUuid: String? = null,

    @SerializedName("device_name")
    val deviceName: String? = null,

    @SerializedName("is_active")
    val isActive: Int? = null
)

/*
 * Reply of the devices call, with the list under the data key.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class DeviceListResponse(
    @SerializedName("data")
    val data: List<DeviceItem>? = null
)

/*
 * Gson fills the message and status strings of a device-status update reply.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class UpdateDeviceStatusResponse(
    @SerializedName("message")
    val message: String? = null,

    @SerializedName("status")
    val status: String? = null
)

/*
 * Names a user's device by platform, id and name, with its is_active flag.
 */
package com.jaltetia.app.model.request

data class UpdateDeviceStatusRequest(
    val user_id: String,
    val platform: String,
    val device_id: String,
    val device_name: String,
    val is_active: Boolean
)

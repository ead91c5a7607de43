/*
 * Uses the same user and device fields as UpdateDeviceStatusRequest, adding purchase token and
 * product id.
 */
package com.jaltetia.app.model.request

data class ValidateReceptRequest(
    val user_id: String,
    val platform: String,
    val device_id: String,
    val device_name: String,
    val purchase_token: String,
    val product_id: String
)

/*
 * Groups user, device, product and purchase proof; both purchase_token and receipt_data are
 * required, non-null strings.
 */
package com.jaltetia.app.model.request

data class SubscriptionStatusRequest(
    val device_id: String,
    val user_id: String,
    val base_product_id: String,
    val product_id: String,
    val platform: String,
    val device_name: String,
    val purchase_token: String,
    val receipt_data: String
)

/*
 * Gson reads an active-subscription JSON object into these fields, pairing the is_free and
 * is_purchase flags with device type and order id.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class SuccessActiveSubscription(
    @SerializedName("is_free")
    val isFree: Boolean? = null,

    @SerializedName("device_type")
    val deviceType: String? = null,

    @SerializedName("order_id")
    val orderId: String? = null,

    @SerializedName("is_purchase")
    val isPurchase: Boolean? = null
)

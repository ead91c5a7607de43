/*
 * Gson maps a subscription status reply onto these nullable fields; dates stay raw strings, and
 * any missing key keeps its null default.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

/**
 * Boolean? lets callers tell an absent is_device_limit_reached key (null) from an explicit false.
 */
data class SubscriptionStatusResponse(
    @SerializedName("end_date")
    val endDate: String? = null,

    @SerializedName("is_device_limit_reached")
    val isDeviceLimitReached: Boolean? = null,

    @SerializedName("subscription_status")
    val subscriptionStatus: String? = null,

    @SerializedName("product_id")
    val productId: String? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("base_product_id")
    val baseProductId: String? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("start_date")
    val startDate: String? = null
)

/*
 * Gson reads the nested success object into a SuccessSubscription, or leaves it null.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class SubscriptionResponse(
    @SerializedName("success")
    val success: SuccessSubscription? = null
)

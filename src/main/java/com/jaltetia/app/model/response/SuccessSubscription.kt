/*
 * Holds the is_free and is_purchase flags Gson reads from a success object.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class SuccessSubscription(
    @SerializedName("is_free")
    val isFree: Boolean? = null,

    @SerializedName("is_purchase")
    val isPurchase: Boolean? = null
)

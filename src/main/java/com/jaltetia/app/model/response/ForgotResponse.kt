/*
 * Reply of forgot-password, carrying the server's message text.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class ForgotResponse(
    @SerializedName("message")
    val message: String? = null
)

/*
 * An error body keyed "error" rather than "message", unlike ErrorResponse.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class LoginErrorResponse(
    @SerializedName("error")
    val error: String? = null
)

/*
 * Gson fills this signup reply from JSON keys named in @SerializedName; any absent key leaves its
 * field null.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class SignupResponse(
    @SerializedName("code")
    val code: String? = null,

    @SerializedName("user_id")
    val userId: String? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("token")
    val token: String? = null
)

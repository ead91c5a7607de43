/*
 * A user record as the server sends it. Gson fills each field from its snake_case key and leaves
 * missing keys null, so even userId can be null.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("user_id")
    val userId: String? = null,

    @SerializedName("first_name")
    val firstName: String? = null,

    @SerializedName("last_name")
    val lastName: String? = null,

    @SerializedName("email")
    val email: String? = null,

    @SerializedName("company_name")
    val companyName: String? = null
)

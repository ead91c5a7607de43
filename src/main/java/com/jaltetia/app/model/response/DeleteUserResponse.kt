/*
 * A reply holding the server's message text, or null when absent.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class DeleteUserResponse(
    @SerializedName("message")
    val message: String? = null
)

/*
 * JSON body of the login call, carrying both credentials.
 */
package com.jaltetia.app.model.request

data class LoginRequest(
    val email: String,
    val password: String
)

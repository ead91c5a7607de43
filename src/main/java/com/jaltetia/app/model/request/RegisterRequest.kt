/*
 * Carries sign-up details: email, password, names and company, all required strings.
 */
package com.jaltetia.app.model.request

data class RegisterRequest(
    val email: String,
    val password: String,
    val first_name: String,
    val last_name: String,
    val company_name: String
)

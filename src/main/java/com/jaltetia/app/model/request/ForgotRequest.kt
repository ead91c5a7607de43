/*
 * JSON body of forgot-password: the email whose password is reset.
 */
package com.jaltetia.app.model.request

data class ForgotRequest(
    val email: String
)

/*
 * JSON body of the delete-user call, naming the account by email.
 */
package com.jaltetia.app.model.request

data class DeleteRequest(
    val email: String
)

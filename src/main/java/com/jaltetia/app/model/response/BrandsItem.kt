/*
 * One brand in the grid. Every field is a nullable string, the id included, and is null when
 * absent from the JSON.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class BrandsItem(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("icon")
    val icon: String? = null
)

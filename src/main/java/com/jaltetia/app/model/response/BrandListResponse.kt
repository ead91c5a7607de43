/*
 * Reply of the car, HV and scooter brand calls; brands is null when absent.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName

data class BrandListResponse(
    @SerializedName("brands")
    val brands: List<BrandsItem>? = null
)

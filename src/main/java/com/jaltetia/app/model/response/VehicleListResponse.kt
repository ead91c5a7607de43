/*
 * Reply of the vehicle list and search calls; vehicles is null when absent.
 */
package com.jaltetia.app.model.response

import com.google.gson.annotations.SerializedName
import unnamed.VehiclesItem

data class VehicleListResponse(
    @SerializedName("vehicles")
    val vehicles: List<VehiclesItem>? = null
)

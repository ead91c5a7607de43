package com.jaltetia.app.interfaces

import unnamed.VehiclesItem

/**
 * This shares the getCarItem name with GetCarBrandCallBack, so one class implementing both gets
 * overloads told apart by parameter type. The adapter always passes a vehicle.
 */
interface GetCarCallBack {
    fun getCarItem(vehiclesItem: VehiclesItem)
}

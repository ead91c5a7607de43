package com.jaltetia.app.interfaces

import com.jaltetia.app.model.response.DeviceItem

/**
 * Unlike the other callbacks, deviceItem is non-null; isActive travels separately from the item.
 */
interface GetDeviceCallBack {
    fun getSelectedDevice(deviceItem: DeviceItem, isActive: Boolean)
}

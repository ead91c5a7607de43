package com.jaltetia.app.interfaces

import com.jaltetia.app.model.response.BrandsItem

/**
 * The brand may arrive as null, so implementations must check before use.
 */
interface GetCarBrandCallBack {
    fun getCarItem( data: BrandsItem?)
}

package com.jaltetia.app.interfaces

import com.jaltetia.app.model.response.BrandsItem

/**
 * Hands on the brand of a tapped row; the adapter always passes a brand.
 */
interface GetCarBrandCallBack {
    fun getCarItem(brandsItem: BrandsItem)
}

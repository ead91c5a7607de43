/*
 * Reports a chosen feature; unlike the car callbacks, data may be null.
 */
package com.jaltetia.app.interfaces

import unnamed.FeaturesItem

interface GetFeatureCallBack {
    fun getFeatureItem( data: FeaturesItem?)
}

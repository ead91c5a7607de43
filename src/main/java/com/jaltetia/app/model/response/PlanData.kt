package com.jaltetia.app.model.response

import com.android.billingclient.api.ProductDetails

/**
 * One subscription plan as the plan list shows it, with the billing details that buy it.
 */
data class PlanData(
    val productDetails: ProductDetails? = null,
    val offerDetails: ProductDetails.SubscriptionOfferDetails? = null,
    val title: String,
    val price: String,
    val devices: String,
    val isPopular: Boolean = false,
    val savingsText: String? = null,
    val buttonText: String
)

// Stand-in for Google Play Billing (com.android.billingclient:billing), which is a billing service
// that can't be had here: only the members the app calls. It connects at once, answers product
// details from a small catalogue, owns no purchase, and a billing flow completes with a paid
// purchase only where a test's own call has set one; otherwise the user cancels it.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Locale
import java.util.UUID

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class Purchase(val products: List<String>, val purchaseToken: String) {
    var isAcknowledged = false
        internal set
    val purchaseState = PurchaseState.PURCHASED

    object PurchaseState {
        const val PURCHASED = 1
    }
}

class ProductDetails(
    val productId: String,
    val name: String,
    val title: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
) {
    class SubscriptionOfferDetails(
        val basePlanId: String,
        val offerToken: String,
        val offerTags: List<String>,
        val pricingPhases: PricingPhases
    )

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase(
        val formattedPrice: String,
        val billingPeriod: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
        val billingCycleCount: Int
    )
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = apply { this.productType = productType }
            fun build() = Product(productId, productType)
        }

        companion object {
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productList: List<Product> = emptyList()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails, val offerToken: String) {
        class Builder {
            private var productDetails: ProductDetails? = null
            private var offerToken = ""
            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
            fun setOfferToken(offerToken: String) = apply { this.offerToken = offerToken }
            fun build() = ProductDetailsParams(productDetails!!, offerToken)
        }

        companion object {
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var list: List<ProductDetailsParams> = emptyList()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun build() = BillingFlowParams(list)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val main = Handler(Looper.getMainLooper())

    var isReady = false
        private set

    object BillingResponseCode {
        const val USER_CANCELED = 1
        const val OK = 0
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val SUBS = "subs"
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Here this only returns the builder, and no purchase is ever pending; in Play Billing it
         * enables support for pending purchases.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        main.post { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        isReady = false
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val ids = params.productList.map { it.productId }
        val found = catalogue.filter { it.productId in ids }
        main.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    /**
     * productType is ignored and every owned purchase is returned; Play Billing answers only
     * purchases of the given type.
     */
    fun queryPurchasesAsync(productType: String, listener: PurchasesResponseListener) {
        val owned = ownedPurchases.toList()
        main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned) }
    }

    /**
     * No purchase screen is shown, the activity is unused and the returned result is always OK;
     * Play Billing shows its purchase screen over the given activity.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val productId = params.productDetailsParamsList.first().productDetails.productId
        if (nextFlowPays) {
            nextFlowPays = false
            val purchase = Purchase(listOf(productId), UUID.randomUUID().toString())
            ownedPurchases.add(purchase)
            main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase)) }
        } else {
            main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "Canceled"), null) }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = ownedPurchases.find { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        val code = if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(code)) }
    }

    companion object {
        /** The user's purchases: none, unless a test's own call made one. */
        val ownedPurchases = mutableListOf<Purchase>()

        /** Set only by a test's own call: the next billing flow is paid. */
        @JvmStatic
        var nextFlowPays = false

        /**
         * context is ignored here; Play Billing uses it to bind to the Play Store's billing
         * service.
         */
        fun newBuilder(context: Context) = Builder()

        private fun phase(period: String, micros: Long) = ProductDetails.PricingPhase(
            if (micros == 0L) "Free" else String.format(Locale.US, "$%.2f", micros / 1e6), period, micros, "USD", 1
        )

        private fun offer(productId: String, basePlanId: String, vararg phases: ProductDetails.PricingPhase) =
            ProductDetails.SubscriptionOfferDetails(
                basePlanId, "$productId:$basePlanId", emptyList(), ProductDetails.PricingPhases(phases.toList())
            )

        private fun product(id: String, name: String, vararg offers: ProductDetails.SubscriptionOfferDetails) =
            ProductDetails(id, name, "$name (JalteTia)", offers.toList())

        private val catalogue = listOf(
            product("evc_basic", "Basic",
                offer("evc_basic", "monthly", phase("P1M", 0), phase("P1M", 4_990_000)),
                offer("evc_basic", "yearly", phase("P1Y", 49_990_000))),
            product("evc_single", "Single",
                offer("evc_single", "monthly", phase("P1M", 1_990_000)),
                offer("evc_single", "yearly", phase("P1Y", 19_990_000))),
            product("248tmfza5c", "Monthly", offer("248tmfza5c", "monthly", phase("P1M", 0), phase("P1M", 1_990_000))),
            product("tht9fyhwdh", "Yearly", offer("tht9fyhwdh", "yearly", phase("P1M", 0), phase("P1Y", 19_990_000)))
        )
    }
}

/*
 * Sells two subscription products through Google Play Billing and sends a user who already holds
 * one of them on to MainActivity. onCreate calls initCom, which creates and connects the
 * BillingClient. Once the connection is set up, two independent async queries run:
 * queryAvailableProducts fills productDetailsList, and checkSubscriptionStatus either navigates
 * away or reveals the subscribe screen. A tap on tvFreeTrail picks a product by the selected
 * option's text and calls launchBillingFlow. The results reach onPurchasesUpdated and then
 * handlePurchaseUpdates, which the restore button also feeds, so acknowledgement and navigation
 * live in one place.
 */
package com.jaltetia.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.jaltetia.app.R
import com.jaltetia.app.databinding.ActivitySubscribeBinding
import com.mobile.b2brechargeforum.utils.AppUtilsCommon

/**
 * The activity is its own PurchasesUpdatedListener, registered in setupBillingClient, so every
 * purchase-flow outcome arrives at onPurchasesUpdated.
 */
class SubscribeActivity : BaseActivity(), PurchasesUpdatedListener {
    private lateinit var binding: ActivitySubscribeBinding
    private lateinit var billingClient: BillingClient
    /**
     * Stays null until the details query returns OK with a non-empty list, so a purchase tap made
     * before then only logs "else".
     */
    private var productDetailsList: List<ProductDetails>? = null

    var selectedVal: String? = null
    /**
     * Holds the highlighted option, and its displayed text decides which product tvFreeTrail buys.
     */
    var selectedTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySubscribeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initCom();
    }


    private fun initCom() {

        // This dialog is dismissed in checkSubscriptionStatus, and only when the purchase query
        // returns OK.
        AppUtilsCommon.showProgressDialog(this)

        setupBillingClient()



        // Preselecting the monthly option means selectedTextView is non-null before the user taps
        // anything.
        selectTextView(binding.tvMonthly)

        binding.tvMonthly.setOnClickListener {
            selectTextView(binding.tvMonthly)
        }

        binding.tvYearly.setOnClickListener {
            selectTextView(binding.tvYearly)
        }



        binding.tvFreeTrail.setOnClickListener {
            // The product is chosen by text, not by view: text equal to
            // _30_days_free_then_1_99_per_month buys 248tmfza5c, and any other selected text buys
            // tht9fyhwdh.
            if (selectedTextView?.text.toString() == getString(R.string._30_days_free_then_1_99_per_month)) {
                val list = productDetailsList
                if (list != null) {
                    val productId = "248tmfza5c"
                    // If the ID is missing from the returned details, find yields null and no flow
                    // is launched.
                    list.find { it.productId == productId }?.let { skuDetails ->
                        launchBillingFlow(skuDetails)
                    }
                } else {
                    AppUtilsCommon.log("TAG", "else")
                }
            } else {
                val list = productDetailsList
                if (list != null) {
                    val productId = "tht9fyhwdh"
                    list.find { it.productId == productId }?.let { skuDetails ->
                        launchBillingFlow(skuDetails)
                    }
                } else {
                    AppUtilsCommon.log("TAG", "else")
                }
            }
        }

        binding.tvRestore.setOnClickListener {
            restorePurchases()
        }

        binding.tvPrivacyPolicy.setOnClickListener {
            startActivity(Intent(this, PrivacyPolicyActivity::class.java))
        }
        binding.tvTermsUse.setOnClickListener {
            startActivity(Intent(this, TermsActivity::class.java))
        }
    }

    /**
     * The parameter shadows the field, so this.selectedTextView is the previous choice, which is
     * greyed out before the new one is highlighted. On the first call the previous choice is null
     * and only the highlight is applied.
     */
    private fun selectTextView(selectedTextView: TextView) {
        this.selectedTextView?.apply {
            setBackgroundResource(R.drawable.square_border_grey)
            setTextColor(getColor(R.color.grey))
        }

        selectedTextView.apply {
            setBackgroundResource(R.drawable.square_border)
            setTextColor(getColor(R.color.colorPrimary))
        }

        this.selectedTextView = selectedTextView
    }


    /**
     * Because enablePendingPurchases is set, pending purchases can be reported, but
     * handlePurchaseUpdates acts only on the PURCHASED state.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppUtilsCommon.log("TAG", "Billing Client setup successful")
                    // The two calls both start async queries with no ordering between them, so
                    // navigation can happen before product details arrive.
                    queryAvailableProducts()

                    // These IDs must match those in queryAvailableProducts and the tvFreeTrail
                    // handler.
                    val productsToCheck = listOf("248tmfza5c", "tht9fyhwdh")
                    checkSubscriptionStatus(productsToCheck)

                } else {
                    AppUtilsCommon.log("TAG", "Error setting up Billing Client: ${billingResult.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() {
                AppUtilsCommon.log("TAG", "Billing Service disconnected")
            }
        })
    }


    private fun checkSubscriptionStatus(productIds: List<String>) {
        AppUtilsCommon.log("TAG", "checkSubscriptionStatus")


        for (prodcut in productIds){
            AppUtilsCommon.log("TAG", "prodcut $prodcut")

        }

        // The literal "subs" is the same value as BillingClient.ProductType.SUBS used in
        // restorePurchases.
        billingClient.queryPurchasesAsync("subs") { billingResult, purchasesList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // For example, purchases [X PURCHASED with [248tmfza5c], Y PENDING with
                // [tht9fyhwdh]] give the set {248tmfza5c}, so hasSubscription is true.
                val subscribedProductIds = purchasesList
                    .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED } // Filter active purchases
                    .flatMap { it.products } // Get all product IDs from active purchases
                    .toSet() // Create a set of product IDs

                val hasSubscription = productIds.any { it in subscribedProductIds }

                AppUtilsCommon.dismissProgressDialog()

                if (hasSubscription) {
                    val subscribedProductIdsSet = productIds.filter { subscribedProductIds.contains(it) }
                    AppUtilsCommon.log("TAG", "User is subscribed to the following product IDs: $subscribedProductIdsSet")

                    // Calling finish removes this screen from the back stack after forwarding.
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else {
                    AppUtilsCommon.log("TAG", "User is not subscribed to any of the product IDs: $productIds")

                    // Ensure the UI update is done on the main thread
                    runOnUiThread {
                        // The check guards the lateinit binding before it is read. The subscribe
                        // layout is made visible only when none of the listed products is owned.
                        if (::binding.isInitialized) {
                            AppUtilsCommon.log("TAG", "Setting lineSubscribe visibility to VISIBLE")
                            binding.main.visibility = View.VISIBLE
                        } else {
                            AppUtilsCommon.log("TAG", "Binding not initialized or lineSubscribe is null")
                        }
                    }
                }

            } else {
                // On a failed query the progress dialog stays up and the screen stays unchanged.
                AppUtilsCommon.log("TAG", "Error querying purchases: ${billingResult.debugMessage}")
            }
        }
    }


    private fun queryAvailableProducts() {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("248tmfza5c")
                .setProductType(BillingClient.ProductType.SUBS)
                .build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("tht9fyhwdh")
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        val params = QueryProductDetailsParams.newBuilder().apply {
            setProductList(productList)
        }

        // The lambda parameter shadows the field of the same name, which is why the assignment
        // below uses this.
        billingClient.queryProductDetailsAsync(params.build()) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                AppUtilsCommon.log("TAG", "billingResult  "+  billingResult.responseCode)
                // An empty result leaves the field as it was, null on first load.
                if (productDetailsList.isNotEmpty()) {
                    this.productDetailsList = productDetailsList
                    for (productDetails in productDetailsList) {
                        AppUtilsCommon.log("TAG", "Product available: ${productDetails.productId}  ")
                    }
                } else {
                    AppUtilsCommon.log("TAG", "No SKU details found")
                }
            } else {
                AppUtilsCommon.log("TAG", "Error querying SKU details: ${billingResult.debugMessage}")
            }
        }
    }


    private fun launchBillingFlow(productDetails: ProductDetails) {
        AppUtilsCommon.log("TAG", "launchBillingFlow  "+  productDetails.productId)
        // This takes the first offer in the order the library returns them. With no offers it is
        // null and an empty token is passed.
        val selectedOfferIndex = productDetails.subscriptionOfferDetails?.firstOrNull()

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                // to get an offer token, call ProductDetails.subscriptionOfferDetails() for a list of offers
                .setOfferToken(selectedOfferIndex?.offerToken ?: "")
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // This returns only whether the flow could start. The purchase result comes later through
        // onPurchasesUpdated.
        val responseCode = billingClient.launchBillingFlow(this, billingFlowParams).responseCode

        AppUtilsCommon.log("TAG", "Billing Flow launched with response code: $responseCode")
    }


    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // An OK code with null purchases falls through to the last branch and is logged as a
        // failure with the OK code.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchaseUpdates(purchases)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            AppUtilsCommon.log("TAG", "Purchase canceled by user")
        } else {
            AppUtilsCommon.log("TAG", "Purchase failed with response code: ${billingResult.responseCode}")
        }
    }

    private fun handlePurchaseUpdates(purchases: List<Purchase>) {
        AppUtilsCommon.log("TAG", "handlePurchaseUpdates ${purchases.size}")

        for (purchase in purchases) {
            AppUtilsCommon.log("TAG", "purchase  "+ purchase.purchaseState)
            // Pending and other non-PURCHASED states are skipped without any message.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                    // Each unacknowledged purchase gets its own acknowledgement request, and the
                    // first OK reply opens MainActivity and finishes this screen.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            AppUtilsCommon.log("TAG", "Purchase acknowledged")

                            startActivity(Intent(this, MainActivity::class.java))
                            finish()
                        } else {
                            AppUtilsCommon.showInfoToast(this, billingResult.debugMessage)
                            AppUtilsCommon.log("TAG", "Error acknowledging purchase: ${billingResult.debugMessage}")
                        }
                    }
                } else {
                    // Purchase has already been acknowledged
                    AppUtilsCommon.log("TAG", "Purchase already acknowledged for product: ${purchase.products.joinToString()}")
                }
            }
        }
    }

    private fun restorePurchases() {
        AppUtilsCommon.log("TAG", "Restoring purchases...")

        // Restoring reuses the acknowledgement path, so a restored unacknowledged subscription is
        // acknowledged and navigates like a new purchase.
        billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS) { billingResult, purchasesList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchasesList.isEmpty()) {
                    AppUtilsCommon.log("TAG", "No purchases found to restore")

                    // The toast is posted to the main thread because the query callback is not
                    // assumed to run there.
                    runOnUiThread {
                        // Show a toast message if no purchases are found

                        Toast.makeText(this, "No purchases found to restore", Toast.LENGTH_LONG).show()

                    }
                } else {
                    handlePurchaseUpdates(purchasesList)
                }
            } else {
                AppUtilsCommon.log("TAG", "Error restoring purchases: ${billingResult.debugMessage}")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check covers a destroy before setup completes, and the connection is
        // ended only while the client reports it is ready.
        if (::billingClient.isInitialized && billingClient.isReady) {
            billingClient.endConnection()
        }
    }

}

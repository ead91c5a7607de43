/*
 * Shows subscription plans from Google Play Billing, split into monthly and yearly tabs, and runs
 * a purchase through acknowledgement and a backend status check. onCreate sets up the view, the
 * plan adapter, the tabs and the billing client. Once the client connects, queryAvailableProducts
 * stores the product details, and updatePlansForSelectedTab turns each offer that matches the tab
 * into a PlanData for the adapter. Tapping a plan launches the billing flow with that offer's
 * token; onPurchasesUpdated passes each purchase to handlePurchase, which acknowledges it and then
 * sends the token, product ID and base plan ID to the server. The tab flag and currentPlans are
 * shared state that plan building and purchase handling both read.
 */
package com.jaltetia.app.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.jaltetia.app.adapter.PlanAdapter
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.databinding.ActivitySubscribe2Binding
import com.jaltetia.app.model.request.SubscriptionStatusRequest
import com.jaltetia.app.model.response.PlanData
import com.jaltetia.app.utils.CrashLogger
import com.google.gson.Gson
import com.mobile.b2brechargeforum.prefrence.PrefManager
import com.mobile.b2brechargeforum.utils.AppUtilsCommon
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registered as the billing client's PurchasesUpdatedListener, so results of flows started by
 * launchBillingFlow arrive in onPurchasesUpdated on this instance.
 */
class Subscribe2Activity : BaseActivity(), PurchasesUpdatedListener {
    /**
     * Read from the launching intent; when true the toolbar with its back action is made visible.
     */
    private var isBack: Boolean = false
    private lateinit var binding: ActivitySubscribe2Binding
    private lateinit var planAdapter: PlanAdapter
    /**
     * Read by updatePlansForSelectedTab to filter offers and by createPlanData for the price
     * suffix and the savings decision, so it must be set before plans are rebuilt.
     */
    private var isMonthlySelected = true
    /**
     * Null until setupBillingClient runs; initiatePurchase will not launch a flow unless the
     * client exists and reports ready.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set only when a product query returns OK with a non-empty list; while null, every plan
     * rebuild produces an empty list.
     */
    private var productDetailsList: List<ProductDetails>? = null
    /**
     * The plans last handed to the adapter, in display order; getBasePlanIdFromPurchase searches
     * it to recover the base plan ID of a purchased product.
     */
    private var currentPlans: List<PlanData> = emptyList()
    /**
     * Progress dialog shown while the subscription status request runs; every path in
     * getSubscriptionStatus dismisses it.
     */
    var dialog: Dialog? = null

    /**
     * Order matters: the adapter must exist before setupTabs, because its initial selectTab call
     * rebuilds plans and uses planAdapter, which is lateinit. Billing is set up last, so that the
     * product callback finds the adapter ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding=ActivitySubscribe2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        initCom()
        setupRecyclerView()
        setupTabs()
        setupBillingClient()
    }

    private fun initCom() {
        // A missing extra gives false, and any exception while reading it also falls back to
        // false.
        isBack= try { intent.getBooleanExtra("isBack",false) }catch (e:Exception){ false}

        if(isBack)
            binding.toolbar.root.visibility=View.VISIBLE
    }

    fun onClickBack(view: View) {
        finish()
    }

    private fun setupRecyclerView() {
        // Starts with an empty list; real plans arrive later through updatePlans. The click
        // callback passes the tapped PlanData to initiatePurchase.
        planAdapter = PlanAdapter(
            emptyList<PlanData>()
        ) { planData ->
            // Handle Subscribe Now click
            AppUtilsCommon.log("TAG","Plan clicked: ${planData.title}")
            initiatePurchase(planData)
        }
        // Errors while attaching the list are only printed, so the screen stays up without a
        // working plan list.
        try {
            // Set as horizontal scroll (change to LinearLayoutManager(this) for vertical)
            binding.planRecyclerView.layoutManager=LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
            binding.planRecyclerView.adapter = planAdapter

            // Ensure RecyclerView is visible
            binding.planRecyclerView.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setupTabs() {
        // Reset tabs to the default font
        binding.tabMonthly.setTypeface(null, Typeface.NORMAL)
        binding.tabYearly.setTypeface(null, Typeface.NORMAL)

        // Taps on the tab that is already selected are ignored, so plans are rebuilt only on an
        // actual switch.
        binding.tabMonthly.setOnClickListener {
            if (!isMonthlySelected) {
                selectTab(true)
            }
        }

        binding.tabYearly.setOnClickListener {
            if (isMonthlySelected) {
                selectTab(false)
            }
        }

        // Initial selection
        selectTab(true)
    }


    /**
     * Single entry point for tab changes; it stores the flag first because both the visuals and
     * the plan rebuild read isMonthlySelected.
     */
    private fun selectTab(isMonthly: Boolean) {
        isMonthlySelected = isMonthly
        updateTabVisuals()
        updatePlansForSelectedTab() // Show corresponding plans
    }

    private fun updateTabVisuals() {
        if (isMonthlySelected) {
            // Monthly is selected, Yearly is unselected
            binding.tabMonthly.setBackgroundResource(R.drawable.tab_selected_bg)
            binding.tabMonthly.setTextColor(
                ContextCompat.getColor(this, R.color.black)
            )
            // Bold is derived from the current typeface through the two-argument setTypeface.
            binding.tabMonthly.setTypeface(binding.tabMonthly.typeface, Typeface.BOLD)

            binding.tabYearly.setBackgroundResource(R.drawable.tab_unselected_bg)
            binding.tabYearly.setTextColor(
                ContextCompat.getColor(this, R.color.grey)
            )
            // Typeface.create with NORMAL is used here, because the two-argument setTypeface with
            // NORMAL keeps an already bold face bold. Without it, the tab that lost the selection
            // would stay bold.
            binding.tabYearly.setTypeface(Typeface.create(binding.tabYearly.typeface, Typeface.NORMAL))
        } else {
            // Yearly is selected, Monthly is unselected
            binding.tabYearly.setBackgroundResource(R.drawable.tab_selected_bg)
            binding.tabYearly.setTextColor(
                ContextCompat.getColor(this, R.color.black)
            )
            binding.tabYearly.setTypeface(binding.tabYearly.typeface, Typeface.BOLD)

            binding.tabMonthly.setBackgroundResource(R.drawable.tab_unselected_bg)
            binding.tabMonthly.setTextColor(
                ContextCompat.getColor(this, R.color.grey)
            )
            binding.tabMonthly.setTypeface(Typeface.create(binding.tabMonthly.typeface, Typeface.NORMAL))
        }

        // Force refresh
        binding.tabMonthly.invalidate()
        binding.tabYearly.invalidate()
    }

    /**
     * This activity is set as the purchase listener, and pending purchases are enabled on the
     * builder. Products are queried only after a successful connection.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any non-OK setup result leaves productDetailsList null and the tabs empty.
                // onBillingServiceDisconnected does nothing, so setup runs again only when
                // initiatePurchase calls setupBillingClient.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryAvailableProducts()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun queryAvailableProducts() {
        // Both IDs are queried as subscriptions in one request. Each product may come back with
        // several base plans and offers in subscriptionOfferDetails, and each of those can become
        // its own plan.
        val productList = listOf(
            "evc_basic",
            "evc_single"
        ).map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // A failed or empty result keeps whatever list was stored before. The rebuild is posted
        // with runOnUiThread, so view work happens on the main thread whichever thread delivers
        // this callback.
        billingClient?.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                productDetailsList.isNotEmpty()) {
                this.productDetailsList = productDetailsList
                logAllProductDetails(productDetailsList)


                // Update UI on main thread
                runOnUiThread {
                    updatePlansForSelectedTab()
                }
            }
        }
    }
    /**
     * Walks the same product, offer and tag fields as logAllProductDetails, but writes through
     * AppUtilsCommon.log under TAG2 and prints no pricing phase details.
     */
    private fun logAllProductDetails1(productDetailsList: List<ProductDetails>) {


        productDetailsList.forEach { product ->
            AppUtilsCommon.log("TAG2","Product ID: ${product.productId}")
            AppUtilsCommon.log("TAG2","Product Name: ${product.name}")
            AppUtilsCommon.log("TAG2","Product Title: ${product.title}")

            val offers = product.subscriptionOfferDetails
            if (offers.isNullOrEmpty()) {
                AppUtilsCommon.log("TAG2","  ❌ No subscription offers found for ${product.productId}")
            } else {
                AppUtilsCommon.log("TAG2","  ✅ Found ${offers.size} offers for ${product.productId}")

                offers.forEachIndexed { index, offer ->
                    AppUtilsCommon.log("TAG2","    Offer #$index:")
                    AppUtilsCommon.log("TAG2","      Base Plan ID: ${offer.basePlanId}")
                    AppUtilsCommon.log("TAG2","      Offer Token: ${offer.offerToken}")
                    AppUtilsCommon.log("TAG2","      Offer Tags: ${offer.offerTags}")

                    val pricingPhases = offer.pricingPhases.pricingPhaseList
                    if (pricingPhases.isEmpty()) {
                        AppUtilsCommon.log("TAG2","      ❌ No pricing phases")
                    } else {
                        pricingPhases.forEachIndexed { _, _ ->
                        }
                    }
                }
            }
            AppUtilsCommon.log("TAG","  ---")
            AppUtilsCommon.log("TAG2","==============================================")
        }
        AppUtilsCommon.log("TAG2","=== END PRODUCT DETAILS DEBUG ===")
    }
    /**
     * Called once per successful product query. For every offer it records the base plan ID, token
     * and tags, and for every pricing phase the price, period, micros, currency and cycle count,
     * all through CrashLogger.
     */
    private fun logAllProductDetails(productDetailsList: List<ProductDetails>) {
        CrashLogger.logInfo(this@Subscribe2Activity, "ProductDetails", "=== DEBUGGING ALL PRODUCT DETAILS ===")

        productDetailsList.forEach { product ->
            CrashLogger.logInfo(this, "ProductDetails", "Product ID: ${product.productId}")
            CrashLogger.logInfo(this, "ProductDetails", "Product Name: ${product.name}")
            CrashLogger.logInfo(this, "ProductDetails", "Product Title: ${product.title}")

            val offers = product.subscriptionOfferDetails
            if (offers.isNullOrEmpty()) {
                CrashLogger.logInfo(this, "ProductDetails", "❌ No subscription offers found for ${product.productId}")
            } else {
                CrashLogger.logInfo(this, "ProductDetails", "✅ Found ${offers.size} offers for ${product.productId}")

                offers.forEachIndexed { index, offer ->
                    CrashLogger.logInfo(this, "ProductDetails", "Offer #$index:")
                    CrashLogger.logInfo(this, "ProductDetails", "  Base Plan ID: ${offer.basePlanId}")
                    CrashLogger.logInfo(this, "ProductDetails", "  Offer Token: ${offer.offerToken}")
                    CrashLogger.logInfo(this, "ProductDetails", "  Offer Tags: ${offer.offerTags}")

                    val pricingPhases = offer.pricingPhases.pricingPhaseList
                    if (pricingPhases.isEmpty()) {
                        CrashLogger.logInfo(this, "ProductDetails", "  ❌ No pricing phases")
                    } else {
                        pricingPhases.forEachIndexed { phaseIndex, phase ->
                            CrashLogger.logInfo(this, "ProductDetails", "    Phase #$phaseIndex:")
                            CrashLogger.logInfo(this, "ProductDetails", "      Price: ${phase.formattedPrice}")
                            CrashLogger.logInfo(this, "ProductDetails", "      Billing Period: ${phase.billingPeriod}")
                            CrashLogger.logInfo(this, "ProductDetails", "      Price Amount Micros: ${phase.priceAmountMicros}")
                            CrashLogger.logInfo(this, "ProductDetails", "      Currency: ${phase.priceCurrencyCode}")
                            CrashLogger.logInfo(this, "ProductDetails", "      Billing Cycle Count: ${phase.billingCycleCount}")
                        }
                    }
                }
            }
            CrashLogger.logInfo(this, "ProductDetails", "---")
            CrashLogger.logInfo(this, "ProductDetails", "==============================================")
        }
        CrashLogger.logInfo(this, "ProductDetails", "=== END PRODUCT DETAILS DEBUG ===")
    }

    /**
     * Rebuilds the whole plan list for the current tab: each offer of each product is kept when
     * its monthly or yearly classification matches the tab. It can run before products load; the
     * list is then empty and the adapter is cleared.
     */
    private fun updatePlansForSelectedTab() {
        AppUtilsCommon.log("TAG", "=== UPDATING PLANS FOR TAB ===")
        AppUtilsCommon.log("TAG", "Selected tab: ${if (isMonthlySelected) "Monthly" else "Yearly"}")

        val plans = mutableListOf<PlanData>()

        // Get real product details from Google Play
        productDetailsList?.let { products ->
            if (products.isNotEmpty()) {
                AppUtilsCommon.log("TAG", "Using real product details: ${products.size}")

                for (product in products) {
                    AppUtilsCommon.log("TAG", "Processing product: ${product.productId}")

                    val offers = product.subscriptionOfferDetails
                    if (offers.isNullOrEmpty()) {
                        AppUtilsCommon.log("TAG", "  ❌ No offers for ${product.productId}")
                        // Products without subscription offers add no plans.
                        continue
                    }

                    for (offer in offers) {
                        val isOfferMonthly = isMonthlyPlan(offer)
                        AppUtilsCommon.log("TAG", "  Offer ${offer.basePlanId}: isMonthly=$isOfferMonthly, selectedMonthly=$isMonthlySelected")

                        // Filter based on selected tab
                        if ((isMonthlySelected && isOfferMonthly) || (!isMonthlySelected && !isOfferMonthly)) {
                            AppUtilsCommon.log("TAG", "  ✅ Adding plan: ${product.productId} - ${offer.basePlanId}")
                            // Every matching offer becomes its own plan, so a product with several
                            // offers of the same period, such as a base offer and a trial offer,
                            // appears once per offer.
                            val planData = createPlanData(product, offer)
                            plans.add(planData)
                        }
                    }
                }
            }
        }
        AppUtilsCommon.log("TAG", "Total plans created: ${plans.size}")
        AppUtilsCommon.log("TAG", "Plans: ${plans.map { "${it.title} - ${it.price}" }}")
        // Reversed in place, so the last offer collected is shown first; for example, collected
        // [A, B, C] is displayed as [C, B, A].
        plans.reverse()
        // Stored after the reversal, so currentPlans mirrors exactly what the adapter displays.
        currentPlans=plans
        // Update adapter on main thread
        runOnUiThread {
            // On the tab-click path this code is already on the main thread, and runOnUiThread
            // then runs the block at once.
            planAdapter.updatePlans(plans)

            // Force RecyclerView refresh
            binding.planRecyclerView.post {
                // Queued with post, so this extra full refresh runs after the current layout pass.
                binding.planRecyclerView.adapter?.notifyDataSetChanged()
            }
        }

        AppUtilsCommon.log("TAG", "Adapter updated with ${plans.size} ${if (isMonthlySelected) "monthly" else "yearly"} plans")
        AppUtilsCommon.log("TAG", "=== END UPDATING PLANS FOR TAB ===")

        // Logs each plan's title, price and base plan ID under TAG2.
        plans.forEachIndexed { index, planData ->
            AppUtilsCommon.log("TAG2", "Plan $index: [title: ${planData.title}, price: ${planData.price}, ]")

            planData.offerDetails?.let {
                AppUtilsCommon.log("TAG2", " list basePlanId: ${it.basePlanId}")
            }
        }
    }

    /**
     * The price comes from the first pricing phase only. For an offer that opens with a trial
     * phase, that is the trial's price rather than the recurring one. The suffix follows the
     * selected tab, not the offer's own period.
     */
    private fun createPlanData(product: ProductDetails, offer: ProductDetails.SubscriptionOfferDetails): PlanData {
        val pricingPhase = offer.pricingPhases.pricingPhaseList.firstOrNull()
        // An offer with no pricing phases shows N/A followed by the suffix, for example N/A/month.
        val price = pricingPhase?.formattedPrice ?: "N/A"
        val billingPeriod = if (isMonthlySelected) "/month" else "/year"

        // Determine plan details based on product ID
        val (title, devices, isPopular) = when (product.productId) {
            "evc_basic" -> Triple("Basic", "3 Devices", true)
            "evc_single" -> Triple("Single", "1 Device", false)
            else -> Triple("Plan", "Multiple Devices", false)
        }

        // Calculate savings for yearly plans
        val savings = if (!isMonthlySelected) {
            // Savings are worked out only on the yearly tab; monthly plans always get null savings
            // text.
            calculateSavings(product, offer)
        } else {
            null
        }

        // A zero-priced phase anywhere in the offer selects the trial wording.
        val offerText = if (hasFreeTrial(offer)) {
            "Try free for 30 days"
        } else {
            "Subscribe now"
        }


        // The product and offer are kept on the PlanData because initiatePurchase builds the
        // billing flow from them, and getBasePlanIdFromPurchase later reads the base plan ID back.
        val planData = PlanData(
            productDetails = product, // Store product details for purchase
            offerDetails= offer,
            title = title,
            price = "$price$billingPeriod",
            devices = devices,
            isPopular = isPopular,
            savingsText = savings,
            buttonText = offerText
        )

        AppUtilsCommon.log("TAG1", "Created plan data: $title - $price$billingPeriod")
        return planData
    }

    // Decides monthly vs yearly from the billing period, falling back to the base plan ID
    private fun isMonthlyPlan(offer: ProductDetails.SubscriptionOfferDetails): Boolean {
        // First the pricing phase
        val pricingPhase = offer.pricingPhases.pricingPhaseList.firstOrNull() ?: return true
        // An offer with no phases has already returned monthly. Billing periods are ISO 8601
        // durations, and only exactly P1M and P1Y are decided here. Periods such as P3M, or a
        // trial phase's period when the offer starts with a trial, fall through to the base plan
        // ID.
        val billingPeriod = pricingPhase.billingPeriod

        // Direct billing period check
        when (billingPeriod) {
            "P1M" -> return true  // 1 Month = Monthly
            "P1Y" -> return false // 1 Year = Yearly
        }

        // Then the base plan ID
        val basePlanId = offer.basePlanId.lowercase(Locale.ROOT)

        // contains("month") already matches "monthly", and the same holds for "year" and "yearly".
        // Monthly wins when both match, so an ID like "month-to-year" counts as monthly.
        val isMonthlyFromId = basePlanId.contains("month") || basePlanId.contains("monthly")
        val isYearlyFromId = basePlanId.contains("year") || basePlanId.contains("yearly") || basePlanId.contains("annual")

        val result = when {
            isMonthlyFromId -> true
            isYearlyFromId -> false
            else -> true // Default to monthly if unknown
        }

        AppUtilsCommon.log("TAG", "    Fallback result: $result")
        return result
    }

    /**
     * Compares the yearly offer's first-phase price with twelve times the first-phase price of the
     * product's first monthly-classified offer, all in micros. Integer division truncates the
     * percentage.
     */
    private fun calculateSavings(product: ProductDetails,
                                 yearlyOffer: ProductDetails.SubscriptionOfferDetails): String? {
        // Find monthly equivalent for same product
        val monthlyOffer = product.subscriptionOfferDetails?.firstOrNull {
            // If the first monthly-classified offer is a free trial, its zero price makes the
            // check below return null, even when a paid monthly offer exists.
            isMonthlyPlan(it)
        }?.pricingPhases?.pricingPhaseList?.firstOrNull()

        if (monthlyOffer == null) return null

        val monthlyPrice = monthlyOffer.priceAmountMicros
        val yearlyPrice = yearlyOffer.pricingPhases.pricingPhaseList.firstOrNull()?.priceAmountMicros ?: 0L

        // Missing phases come through as 0, so they also give no savings text.
        if (monthlyPrice <= 0 || yearlyPrice <= 0) return null

        val monthlyTotal = monthlyPrice * 12
        // Example: monthly 100,000,000 micros and yearly 1,000,000,000 micros give a monthly total
        // of 1,200,000,000, then 200,000,000 × 100 / 1,200,000,000 = 16 after truncation, so the
        // text is "Save 16%".
        val savingsPercent = ((monthlyTotal - yearlyPrice) * 100 / monthlyTotal)

        // A yearly price equal to or above twelve monthly payments yields null.
        return if (savingsPercent > 0) {
            "Save $savingsPercent%"
        } else {
            null
        }
    }

    private fun hasFreeTrial(offer: ProductDetails.SubscriptionOfferDetails): Boolean {
        // Any zero-priced phase counts, not only the first.
        val pricingPhase = offer.pricingPhases.pricingPhaseList
        // Check if any pricing phase is free (price = 0)
        return pricingPhase.any { it.priceAmountMicros == 0L }
    }
    private fun initiatePurchase(planData: PlanData) {
        val productDetails = planData.productDetails
        val offerDetails = planData.offerDetails

        // Without product or offer details, billing setup is run again and the method returns
        // without starting a purchase.
        if (productDetails == null || offerDetails == null) {
            setupBillingClient()
            return
        }

        // Check if billing client is ready
        if (billingClient == null || !billingClient!!.isReady) {
            // isReady is false before the connection finishes or after a disconnect; the tap is
            // then only logged.
            AppUtilsCommon.log("TAG", "Billing client not ready")
            return
        }

        // The offer token selects which base plan or offer of the product is bought; each flow
        // carries exactly one product.
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerDetails.offerToken)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // The BillingResult returned here is not read; the outcome arrives later in
        // onPurchasesUpdated.
        billingClient?.launchBillingFlow(this, billingFlowParams)
    }

    /**
     * An OK result with a list passes every purchase to handlePurchase; cancellation and all other
     * codes are only logged.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                AppUtilsCommon.log("TAG", "Purchase successful: ${purchase.products}")
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            AppUtilsCommon.log("TAG", "Purchase canceled by user")
        } else {
            AppUtilsCommon.log("TAG", "Purchase failed: ${billingResult.debugMessage}")
        }
    }

    /**
     * Purchases that are already acknowledged skip both the acknowledgement and the backend call,
     * so the server hears of a purchase only when this code acknowledges it. The status request is
     * started from inside the acknowledge callback.
     */
    private fun handlePurchase(purchase: Purchase) {
        AppUtilsCommon.log("TAG", "Handling purchase: ${purchase.products}")

        // Acknowledge the purchase if not already acknowledged
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppUtilsCommon.log("TAG", "Purchase acknowledged successfully")
                    // Only the first product of the purchase is reported, or an empty string when
                    // the list is empty.
                    val productId = purchase.products.firstOrNull() ?: ""
                    val basePlanId = getBasePlanIdFromPurchase(purchase)
                    AppUtilsCommon.log("TAG","productId $basePlanId")
                    AppUtilsCommon.log("TAG","purchaseToken  "+purchase.purchaseToken)
                    AppUtilsCommon.log("TAG","basePlanId  "+basePlanId)
                    AppUtilsCommon.log("TAG","productId  "+productId)
                    getSubscriptionStatus(
                        purchase.purchaseToken,
                        basePlanId,

                        productId
                    )

                }else{
                    AppUtilsCommon.log("TAG", "Failed to acknowledge purchase: ${billingResult.debugMessage}")
                    AppUtilsCommon.showErrorToast(this, "Failed to acknowledge purchase")
                }
            }
        }
    }

    /**
     * Matches by product ID against currentPlans, so the result depends on which tab was showing
     * when the purchase completed. When a product has several offers listed, the first one in
     * display order wins. An empty string comes back when nothing matches.
     */
    private fun getBasePlanIdFromPurchase(purchase: Purchase): String {
        AppUtilsCommon.log("TAG", "Extracting base plan ID from purchase")

        val purchasedProduct = purchase.products.firstOrNull() ?: ""
        AppUtilsCommon.log("TAG", "Purchased product: $purchasedProduct")

        // Look up the base plan among the plans currently shown
        val matchingPlan = currentPlans.firstOrNull { it.productDetails?.productId == purchasedProduct }
        val basePlanId = matchingPlan?.offerDetails?.basePlanId
        if (!basePlanId.isNullOrEmpty()) {
            AppUtilsCommon.log("TAG", "Found base plan ID from current plans: $basePlanId")
            return basePlanId
        }

        return ""
    }



    /**
     * The billing client belongs to this activity, so its connection is closed with it, but only
     * while it reports ready.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (billingClient?.isReady == true) {
            billingClient?.endConnection()
        }
    }

    /**
     * Shows a progress dialog, sends the purchase details to the backend on the IO dispatcher, and
     * then handles the reply on the main thread.
     */
    private fun getSubscriptionStatus(
        purchaseToken: String,
        basePlanId: String,
        productId: String
    ) {

        runOnUiThread {
            try {
                // A failure while creating the dialog is logged and leaves the field unchanged.
                dialog= AppUtilsCommon.showProgressDialogNew(this@Subscribe2Activity)
            } catch (e:Exception){
                AppUtilsCommon.log("TAG1","e status  "+e)
            }
        }
        val retrofit=RetrofitClient.apiService

        CoroutineScope(Dispatchers.IO).launch {
            try {
                withContext(Dispatchers.Main) {
                    dialog?.dismiss()
                    // Whatever dialog is stored is dismissed first, so the field always holds the
                    // dialog that the later dismiss calls close.
                    dialog = AppUtilsCommon.showProgressDialogNew(this@Subscribe2Activity)
                }

                // Values in order: the result of AppUtilsCommon.getImei, the stored pref_user_id,
                // the base plan ID, the product ID, the literal "android", the device name, the
                // purchase token, and an empty string.
                val request = SubscriptionStatusRequest(
                    AppUtilsCommon.getImei(this@Subscribe2Activity),
                    PrefManager.getString(this@Subscribe2Activity, "pref_user_id"),
                    basePlanId,
                    productId,
                    "android",
                    AppUtilsCommon.getDeviceName(),
                    purchaseToken,
                    ""
                )

                val json = Gson().toJson(request)
                AppUtilsCommon.log("TAG1"," subscription request  "+json)

                // Runs on the IO dispatcher. Any exception lands in the catch below, which
                // dismisses the dialog and shows the server error toast.
                val data=retrofit.getSubscriptionStatus(
                    request

                )

                withContext(Dispatchers.Main) {

                    dialog?.dismiss()

                    // An HTTP failure shows the server error toast. A body with status "success"
                    // and an Active subscription, compared case-insensitively, opens MainActivity
                    // and closes this screen. Any other status is shown as a toast. A success
                    // whose subscription is not active, or a null body, leaves the user on this
                    // screen with no message.
                    if(data.isSuccessful){

                        val subscriptionData=data.body()
                        AppUtilsCommon.log("TAG1","subscription status  "+subscriptionData?.status)
                        val json = Gson().toJson(subscriptionData)
                        AppUtilsCommon.log("TAG1","subscription response  "+json)
                        if(subscriptionData!=null) {

                            if(subscriptionData.status=="success"){

                                if(subscriptionData.subscriptionStatus.equals("Active",true)){
                                    startActivity(Intent(this@Subscribe2Activity,MainActivity::class.java))
                                    finish()
                                }

                            }else{
                                AppUtilsCommon.showErrorToast(this@Subscribe2Activity,subscriptionData.status.toString())
                            }

                        }
                    }else{
                        AppUtilsCommon.showErrorToast(this@Subscribe2Activity,getString(R.string.error_server))
                    }

                }

            } catch (e: Exception) {
                AppUtilsCommon.log("TAG","error=>  "+ e)
                withContext(Dispatchers.Main) {
                    dialog?.dismiss()
                    AppUtilsCommon.showErrorToast(this@Subscribe2Activity,getString(R.string.error_server))
                }
            }
        }
    }


}

/*
 * Displays subscription plans built on Google Play Billing product details, marks the plan the app
 * has stored as purchased, and tracks one selected row. PlanData holds no purchase state: on every
 * bind, isPlanPurchased reads the saved status, product id and base plan id from PrefManager, so
 * refreshPurchaseStatus must run after those preferences change. Tapping a row moves the selection
 * through setSelectedPosition, and the subscribe button also passes the plan to onPlanClick.
 * updatePlans diffs the old and new lists, forceUpdatePlans rebinds everything, and both clear the
 * selection.
 */
package com.jaltetia.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProductDetails
import com.jaltetia.app.R
import com.jaltetia.app.databinding.ItemPlanBinding
import com.jaltetia.app.model.response.PlanData
import com.mobile.b2brechargeforum.prefrence.PrefManager
import com.mobile.b2brechargeforum.utils.AppUtilsCommon

class PlanAdapter(
    private var plans: List<PlanData>,
    private val onPlanClick: (PlanData) -> Unit
) : RecyclerView.Adapter<PlanAdapter.PlanViewHolder>() {

    /**
     * Index of the selected row, or NO_POSITION when there is none; it is cleared whenever the
     * list is replaced, since an old index may point at a different plan.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val binding = ItemPlanBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlanViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val plan = plans[position]
        val isPurchased = isPlanPurchased(plan, holder.itemView.context)
        holder.bind(plan, position == selectedPosition, isPurchased)
    }

    override fun getItemCount(): Int = plans.size

    /**
     * A plan counts as purchased only when the stored status is exactly "Active", both stored ids
     * are non-empty, and they equal the plan's productDetails productId and offerDetails
     * basePlanId. For example, stored ids p1 and monthly match a plan with productId p1 and
     * basePlanId monthly, but not the p1 plan whose basePlanId is yearly. A null id on the plan
     * never matches a non-empty stored id.
     */
    private fun isPlanPurchased(plan: PlanData, context: Context): Boolean {
        val productId = plan.productDetails?.productId
        val basePlanId = plan.offerDetails?.basePlanId
        val status = PrefManager.getString(context, "pref_subscription_status")
        if (status == "Active") {
            val savedProductId = PrefManager.getString(context, "pref_product_id")
            val savedBasePlanId =  PrefManager.getString(context, "pref_base_product_id")
                AppUtilsCommon.log("TAG2","PlanViewHolder: Binding productId $productId  basePlanId $basePlanId")
                return !savedProductId.isNullOrEmpty() &&
                        !savedBasePlanId.isNullOrEmpty() &&
                        productId == savedProductId &&
                        basePlanId == savedBasePlanId
            }
         return false
    }


    
    fun refreshPurchaseStatus() {
        // Force refresh all items to update purchase status
        notifyDataSetChanged()
    }
    
    fun updatePlans(newPlans: List<PlanData>) {
        // The diff is computed while plans still holds the old list, and the field is swapped
        // before dispatching, so when RecyclerView rebinds after the notifications it already
        // reads the new data.
        val diffCallback = PlanDiffCallback(plans, newPlans)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        
        plans = newPlans
        selectedPosition = RecyclerView.NO_POSITION
        diffResult.dispatchUpdatesTo(this)
    }
    
    fun forceUpdatePlans(newPlans: List<PlanData>) {
        // Force update without checking for differences
        plans = newPlans
        selectedPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }
    
    /**
     * Both the old and the new row are notified, so each rebinds with its updated isSelected flag;
     * passing NO_POSITION clears the selection.
     */
    fun setSelectedPosition(position: Int) {
        val previousPosition = selectedPosition
        selectedPosition = position
        
        if (previousPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(previousPosition)
        }
        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition)
        }
    }

    inner class PlanViewHolder(private val binding: ItemPlanBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(plan: PlanData, isSelected: Boolean,isPurchased: Boolean) {
            plan.offerDetails?.let { AppUtilsCommon.log("TAG2","basePlanId: ${it.basePlanId}") }
            AppUtilsCommon.log("TAG1","PlanViewHolder: Binding plan ${plan.productDetails?.productId}, isPurchased: $isPurchased")

            // This id, taken from the first subscription offer, is only logged; the purchase check
            // uses plan.offerDetails instead.
            val basePlanId = plan.productDetails?.subscriptionOfferDetails?.firstOrNull()?.basePlanId
            AppUtilsCommon.log("TAG1","PlanViewHolder: basePlanId $basePlanId  ${plan.price}")

            binding.planTitle.text = plan.title
            binding.planPrice.text = plan.price
            binding.planDevices.text = plan.devices
            binding.subscribeButton.text = plan.buttonText
            
            // Update card appearance based on purchase status
            updateCardAppearance(isPurchased, isSelected)
            
            // Set click listeners
            binding.subscribeButton.setOnClickListener {
                // adapterPosition is NO_POSITION while the holder is being removed or is not yet
                // laid out, and in that case the tap is ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    setSelectedPosition(adapterPosition)
                    onPlanClick(plan)
                }
            }
            
            // A card tap only changes the selection; unlike the button, it does not call
            // onPlanClick.
            binding.planCard.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    setSelectedPosition(adapterPosition)
                }
            }
        }
        
        private fun updateCardAppearance(isPurchased: Boolean, isSelected: Boolean) {
            when {
                isPurchased -> {
                    // Purchased plan - primary-colored border and disabled button
                    binding.planCard.setStrokeColor(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
                    binding.planCard.strokeWidth = 3
                    binding.subscribeButton.text = "Purchased"
                    binding.subscribeButton.isEnabled = false
                    binding.subscribeButton.alpha = 0.6f
                }
                else -> {
                    // Default state - white border
                    binding.planCard.setStrokeColor(ContextCompat.getColor(itemView.context, R.color.white))
                    binding.planCard.strokeWidth = 3
                }
            }
        }
    }
    
    private class PlanDiffCallback(
        private val oldList: List<PlanData>,
        private val newList: List<PlanData>
    ) : DiffUtil.Callback() {
        
        override fun getOldListSize(): Int = oldList.size
        
        override fun getNewListSize(): Int = newList.size
        
        /**
         * Two plans are the same item when their titles match and both prices either contain
         * "month" or both do not, so "Basic" at a monthly price and "Basic" at a yearly price are
         * separate items.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldPlan = oldList[oldItemPosition]
            val newPlan = newList[newItemPosition]
            return oldPlan.title == newPlan.title && 
                   oldPlan.price.contains("month") == newPlan.price.contains("month")
        }
        
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldPlan = oldList[oldItemPosition]
            val newPlan = newList[newItemPosition]
            return oldPlan.title == newPlan.title &&
                   oldPlan.price == newPlan.price &&
                   oldPlan.devices == newPlan.devices &&
                   oldPlan.buttonText == newPlan.buttonText &&
                   oldPlan.savingsText == newPlan.savingsText &&
                   oldPlan.isPopular == newPlan.isPopular
        }
    }
}

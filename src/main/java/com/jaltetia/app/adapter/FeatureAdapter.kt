/*
 * Lists features by name and passes the tapped FeaturesItem to a GetFeatureCallBack; rows hold no
 * other state, so binding only sets the text and replaces the click listener on the line view.
 */
package com.jaltetia.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jaltetia.app.databinding.ItemFeatureBinding
import com.jaltetia.app.interfaces.GetFeatureCallBack
import unnamed.FeaturesItem

/**
 * dataList must be non-null once rows are requested, because the count and bind use !!, which
 * throws on null.
 */
class FeatureAdapter(
    private val context: Context,
    private val dataList: List<FeaturesItem>?,
    val callBack: GetFeatureCallBack
) :
    RecyclerView.Adapter<FeatureAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding =
            ItemFeatureBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = dataList!![position]
        holder.bind(context, data, callBack)
    }

    override fun getItemCount(): Int = dataList!!.size

    class MyViewHolder(private val binding: ItemFeatureBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            context: Context,
            featuresItem: FeaturesItem,
            callBack: GetFeatureCallBack
        ) {
            binding.tvName.text = featuresItem.name
            // Each bind sets a new listener, so a recycled row reports its current feature rather
            // than an earlier one.
            binding.line.setOnClickListener {
                callBack.getFeatureItem(featuresItem)
            }
        }
    }
}

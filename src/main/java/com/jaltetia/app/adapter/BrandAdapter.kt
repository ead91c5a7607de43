/*
 * Shows a list of car brands, each row with its name and an icon loaded by Glide from the item's
 * icon value, and hands the tapped brand to a GetCarBrandCallBack. Glide loads with the context
 * given to the adapter, not the parent view's. Each row's click listener is replaced on every
 * bind, so a recycled row reports the brand it currently shows.
 */
package com.jaltetia.app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jaltetia.app.databinding.ItemCarBrandBinding
import com.jaltetia.app.interfaces.GetCarBrandCallBack
import com.jaltetia.app.model.response.BrandsItem

/**
 * The list's type allows null, but it must be non-null before the RecyclerView asks for rows,
 * because the count and bind both use !!, which throws on null.
 */
class BrandAdapter(
    private val context: Context,
    private val dataList: List<BrandsItem>?,
    val callBack: GetCarBrandCallBack
) :
    RecyclerView.Adapter<BrandAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = ItemCarBrandBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = dataList!![position]
        holder.bind(context, data, callBack)
    }

    override fun getItemCount(): Int = dataList!!.size

    class MyViewHolder(private val binding: ItemCarBrandBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(context: Context, brandsItem: BrandsItem, callBack: GetCarBrandCallBack) {
            binding.name.text = brandsItem.name
            // The loader is hidden once the image loads or fails to load.
            Glide.with(context).load(brandsItem.icon).listener(object :
                RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.loader.visibility = View.GONE
                    // Returning false lets Glide carry on with its usual failure handling, such as
                    // showing an error drawable, instead of treating the event as consumed.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.loader.visibility = View.GONE
                    return false
                }

            }).into(binding.imageView)

            // Clicks are attached to the line view, not to the whole row.
            binding.line.setOnClickListener {
                callBack.getCarItem(brandsItem)

            }
        }
    }
}

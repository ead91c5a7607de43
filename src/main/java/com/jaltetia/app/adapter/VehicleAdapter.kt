/*
 * Shows vehicles in a RecyclerView: each row gets a name, a model-and-year line and a photo loaded
 * by Glide, and tapping the row passes that vehicle to the GetCarCallBack. onCreateViewHolder
 * inflates one ItemVehicleBinding per holder. onBindViewHolder takes the item at the given
 * position and hands it, the context and the callback to MyViewHolder.bind, which refills the
 * views each time a row is reused.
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
import com.jaltetia.app.databinding.ItemVehicleBinding
import com.jaltetia.app.interfaces.GetCarCallBack
import unnamed.VehiclesItem

class VehicleAdapter(
    private val context: Context,
    private val dataList: List<VehiclesItem>?,
    val callBack: GetCarCallBack
) :
    RecyclerView.Adapter<VehicleAdapter.MyViewHolder>() {

    class MyViewHolder(private val binding: ItemVehicleBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(context: Context, vehicle: VehiclesItem, callBack: GetCarCallBack) {

            binding.tvName.text = vehicle.vehicleName
            // Model and year are joined with one space, so model "X5" and year 2020 give "X5
            // 2020"; Kotlin string concatenation writes a null value as "null".
            binding.tvModel.text = vehicle.model + " " + vehicle.year

             // The loader is hidden only when an image is ready. Both callbacks return false, so
             // Glide still handles putting the result into imageView itself.
             Glide.with(context).load(vehicle.photo).listener(object : RequestListener<Drawable> {
                 override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                     binding.loader.visibility=View.GONE
                     return false
                 }
                 override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                     return false
                 }
             }).into(binding.imageView)

            // The click listener is set again on every bind, so a recycled row always reports the
            // vehicle it currently shows.
            binding.line.setOnClickListener {

                callBack.getCarItem(vehicle)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val binding = ItemVehicleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyViewHolder(binding)
    }

    /**
     * bindViewHolder where data set on view
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val data = dataList!![position]
        holder.bind(context, data, callBack)
    }

    override fun getItemCount(): Int {
        return dataList!!.size
    }

}

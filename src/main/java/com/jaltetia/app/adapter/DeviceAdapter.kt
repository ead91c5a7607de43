/*
 * Lists devices by name, with a switch showing each device's active state, and reports every
 * toggle the user makes to a GetDeviceCallBack with the device and its new checked value. The
 * callback receives the raw toggle, and this adapter does not write the new state back into the
 * DeviceItem.
 */
package com.jaltetia.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jaltetia.app.databinding.ItemDeviceBinding
import com.jaltetia.app.interfaces.GetDeviceCallBack
import com.jaltetia.app.model.response.DeviceItem

/**
 * The type allows a null dataList, but getItemCount and onBindViewHolder dereference it with !!,
 * so it must be non-null before the list is shown.
 */
class DeviceAdapter(
    private val context: Context,
    private val dataList: List<DeviceItem>?,
    val callBack: GetDeviceCallBack
) :
    RecyclerView.Adapter<DeviceAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = ItemDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = dataList!![position]
        holder.bind(context, data, callBack)
    }

    override fun getItemCount(): Int = dataList!!.size

    class MyViewHolder(private val binding: ItemDeviceBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(context: Context, deviceItem: DeviceItem, callBack: GetDeviceCallBack) {
            binding.tvName.text = deviceItem.deviceName
            // Only isActive equal to 1 shows as on; 0 or any other value shows as off. A recycled
            // row's old listener is removed first, so setting the state reports no toggle.
            binding.swActive.setOnCheckedChangeListener(null)
            binding.swActive.isChecked = deviceItem.isActive == 1
            binding.swActive.setOnCheckedChangeListener { compoundButton, isChecked ->
                callBack.getSelectedDevice(deviceItem, isChecked)

            }

        }
    }
}

/*
 * Fills the details layout from a VehiclesItem read out of the fragment arguments and lists its
 * features in a vertical RecyclerView. A tapped feature's name and description go to the shared
 * info dialog. It also turns on the action bar's up arrow with its own icon. The binding is valid
 * only between onCreateView and onDestroyView.
 */
package com.jaltetia.app.fragment.common

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.jaltetia.app.R
import com.jaltetia.app.adapter.FeatureAdapter
import com.jaltetia.app.databinding.FragmentCarDetailsBinding
import com.jaltetia.app.interfaces.GetFeatureCallBack
import com.mobile.b2brechargeforum.utils.AppUtilsCommon
import unnamed.FeaturesItem
import unnamed.VehiclesItem

/**
 * Shows the vehicle passed as "vehiclesItem" with its features; a tapped feature is shown in the
 * info dialog.
 */
class VehicleDetailsFragment : Fragment(), GetFeatureCallBack {
    private var _binding: FragmentCarDetailsBinding? = null
    /**
     * Throws if read outside the view's lifetime.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCarDetailsBinding.inflate(inflater, container, false)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_ios_new_24)
        // API 33 and later use the typed getParcelable; older releases fall back to the deprecated
        // untyped one.
        val vehicle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            arguments?.getParcelable("vehiclesItem", VehiclesItem::class.java)
        else
            @Suppress("DEPRECATION") arguments?.getParcelable("vehiclesItem")
        // Without the argument the layout stays unfilled and the title unchanged.
        if (vehicle != null) {
            requireActivity().title = vehicle.vehicleName
            binding.txtCarNm.text = vehicle.vehicleName
            binding.tvModel.text = vehicle.model + " " + vehicle.year
            Glide.with(this).load(vehicle.photo).into(binding.ivCarLogo)
            binding.rvDetails.layoutManager = LinearLayoutManager(requireContext())
            // A null feature list becomes an empty list; this fragment serves as the click
            // callback.
            binding.rvDetails.adapter = FeatureAdapter(requireContext(), vehicle.features ?: emptyList(), this)
        }
        return binding.root
    }

    override fun getFeatureItem(data: FeaturesItem?) {
        // A null feature is ignored.
        if (data != null) {
            AppUtilsCommon.showInfoDialog(requireContext(), data.name.toString(), data.description.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view; any later read of binding throws.
        _binding = null
    }
}

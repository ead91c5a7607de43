/*
 * Shows a list of one brand's scooters fetched from the server, with a menu action that reloads
 * the list for a chosen model year. onCreate reads the brand id from the arguments, and
 * onCreateView builds the view binding and, when the device is online, loads the list with year
 * "0". The year dialog calls the same loader with the picked year. Tapping a row comes back
 * through getCarItem, which swaps in a details fragment carrying that item. The binding is only
 * valid between onCreateView and onDestroyView.
 */
package com.jaltetia.app.fragment.scooter

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaltetia.app.R
import com.jaltetia.app.adapter.VehicleAdapter
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.databinding.DialogYearFilterBinding
import com.jaltetia.app.databinding.FragmentCarBinding
import com.jaltetia.app.fragment.common.VehicleDetailsFragment
import com.jaltetia.app.interfaces.GetCarCallBack
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.mobile.b2brechargeforum.utils.AppUtilsCommon
import java.util.Calendar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.VehiclesItem

class ScooterListFragment : Fragment(), GetCarCallBack {
    private var _binding: FragmentCarBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!
    var brandId: String = ""
    var adapter: VehicleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no "id" argument, the safe call yields null and toString turns it into the
        // text "null".
        brandId = arguments?.getString("id").toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCarBinding.inflate(inflater, container, false)
        initCom()
        return binding.root
    }

    private fun initCom() {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment; the casts below throw if the host is not an AppCompatActivity.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_ios_new_24)
        requireActivity().title = getString(R.string.scooter)
        binding.rvCar.layoutManager = LinearLayoutManager(requireContext())
        if (AppUtilsCommon.getInternetStatus(requireContext())) {
            // Offline, nothing is fetched and the list stays blank with no message; online, the
            // first load passes year "0".
            getScooterList("0")
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.car_year_filter, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_year_filter) {
            dialogDatePicker()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    private fun dialogDatePicker() {
        val builder =
            MaterialAlertDialogBuilder(
                requireContext(),
                R.style.RoundShapeTheme
            )
        val dialogBinding = DialogYearFilterBinding.inflate(layoutInflater)
        builder.setView(dialogBinding.root)
        val dialog = builder.create()
        dialog.show()
        val minYear = 1950
        val maxYear = Calendar.getInstance().get(Calendar.YEAR)
        // displayedValues must have exactly maxValue - minValue + 1 entries, which holds because
        // the list is built from the same range; for current year Y it has Y - 1949 entries.
        val yearList = (minYear..maxYear).toList()
        dialogBinding.yearPicker.minValue = minYear
        dialogBinding.yearPicker.maxValue = maxYear
        dialogBinding.yearPicker.wrapSelectorWheel = false
        dialogBinding.yearPicker.displayedValues = yearList.map { it.toString() }.toTypedArray()
        dialogBinding.yearPicker.value = maxYear
        dialogBinding.yearPicker.setOnValueChangedListener { _, _, _ ->

        }
        dialogBinding.btnApply.setOnClickListener {
            if(!TextUtils.isEmpty(dialogBinding.yearPicker.value.toString())) {
                dialog.dismiss()
                getScooterList(dialogBinding.yearPicker.value.toString())
            }
        }
        dialogBinding.btnclose.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun getScooterList(year:String){
        // Hidden before each request so a "no data" notice from an earlier year does not linger
        // over new results.
        binding.tvNoData.visibility = View.GONE
        AppUtilsCommon.showProgressDialog(requireContext())
        val apiService = RetrofitClient.apiService
        // Tied to the view lifecycle, so the coroutine is cancelled when the view is destroyed;
        // the request runs on IO and all UI work is switched back to Main.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val data = apiService.getScooterList(brandId,year)
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    AppUtilsCommon.log("TAG", "url " + data.raw().request().url())
                    if (data.isSuccessful) {
                        data.body()?.let {
                            val listData = it.vehicles
                            // Only a non-empty list gets a new adapter; an empty one shows
                            // tvNoData and detaches the adapter so rows from a previous year
                            // vanish. A null body leaves the screen unchanged apart from closing
                            // the progress dialog.
                            if ((listData as List<VehiclesItem>).size > 0) {
                                adapter = VehicleAdapter(
                                    requireContext(),
                                    listData,
                                    this@ScooterListFragment
                                )
                                binding.rvCar.adapter = adapter
                            } else {
                                binding.tvNoData.visibility = View.VISIBLE
                                binding.rvCar.adapter = null
                            }
                        }
                    } else {
                        // A non-2xx response keeps whatever list was shown before and only shows a
                        // toast.
                        AppUtilsCommon.showErrorToast(
                            requireContext(),
                            getString(R.string.error_server)
                        )
                    }
                }
            } catch (e: Exception) {
                AppUtilsCommon.dismissProgressDialog()
                // Any exception from the request, including network failures, ends up here, and
                // the toast is shown on Main.
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.showErrorToast(
                        requireContext(),
                        getString(R.string.error_server)
                    )
                }
            }
        }
    }

    override fun getCarItem(vehiclesItem: VehiclesItem) {
        parentFragmentManager.replaceFragment(
            VehicleDetailsFragment(),true,vehiclesItem
        )
    }

    /**
     * A member extension, so it is usable only inside this fragment; it stores the item under
     * "vehiclesItem" as the new fragment's arguments and replaces whatever occupies
     * R.id.container.
     */
    fun FragmentManager.replaceFragment(
        fragment: Fragment, addToBackStack: Boolean = false,
        vehiclesItem: VehiclesItem
    ) {
        val bundle = Bundle()
        bundle.putParcelable("vehiclesItem",vehiclesItem)
        fragment.arguments = bundle
        beginTransaction().apply {
            replace(R.id.container, fragment)
            // getCarItem passes true, so pressing back pops the details fragment and returns to
            // this list.
            if (addToBackStack) addToBackStack(null)
            commit()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy while
        // it stays on the back stack.
        _binding = null
    }
}

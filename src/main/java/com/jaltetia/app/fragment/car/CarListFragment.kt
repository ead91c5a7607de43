/*
 * Shows a brand's vehicles in a list and lets the user narrow them by model year. The brand id
 * comes from the fragment arguments. Creating the view loads the list from the remote API with
 * year "0". Choosing the menu's year filter opens a picker whose Apply button reloads the list
 * with that year. The adapter calls back into getCarItem, which swaps in a details fragment
 * carrying the chosen vehicle.
 */
package com.jaltetia.app.fragment.car

import android.app.Dialog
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
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.VehiclesItem
import java.util.Calendar

class CarListFragment : Fragment() ,GetCarCallBack{
    private var _binding: FragmentCarBinding? = null
    /**
     * Throws if used before onCreateView sets the backing field or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    var brandId: String = ""
    var adapter: VehicleAdapter? = null
    lateinit var yeardialog: Dialog
    /**
     * Only assigned after a response with a non-empty vehicle list, so reading it before that
     * throws.
     */
    lateinit var vehiclesList: List<VehiclesItem>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       brandId = arguments?.getString("id").toString()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCarBinding.inflate(inflater, container, false)
        // Must run after the binding is inflated, because it touches binding.rvCar.
        initCom()
        return binding.root
    }
    private fun initCom(){
        // Without this the fragment's menu, and so the year filter, would not be shown.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_ios_new_24)
        requireActivity().title = getString(R.string.car)
        binding.rvCar.layoutManager = LinearLayoutManager(requireContext())
        // With no connection nothing is requested, and the list stays empty without the no-data
        // text.
        if (AppUtilsCommon.getInternetStatus(requireContext())) {
            getCarList("0")
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Supplies action_year_filter, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.car_year_filter, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_year_filter -> {
                dialogDatePicker()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
    /**
     * Builds the year dialog around a NumberPicker whose raw values are the years themselves, from
     * 1950 to the current calendar year, and starts it on the current year.
     */
    private fun dialogDatePicker() {
        var selectedYear: Int? = null
        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.RoundShapeTheme)
        val dialogBinding = DialogYearFilterBinding.inflate(layoutInflater)
        builder.setView(dialogBinding.root)
        val customDialog = builder.create() // Create the dialog
        customDialog.show()
        val startYear = 1950
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val endYear = currentYear

        val years = (startYear..endYear).toList()
        dialogBinding.yearPicker.minValue = startYear
        dialogBinding.yearPicker.maxValue = endYear
        dialogBinding.yearPicker.wrapSelectorWheel = false
        // displayedValues must have exactly maxValue - minValue + 1 entries, and years has one
        // entry per year in that range.
        dialogBinding.yearPicker.displayedValues = years.map { it.toString() }.toTypedArray()
        dialogBinding.yearPicker.value = currentYear
        // newVal is a year, so subtracting startYear gives its index: value 1975 maps to
        // years[25], which is 1975.
        dialogBinding.yearPicker.setOnValueChangedListener { _, _, newVal ->
            selectedYear = years[newVal - startYear]
        }

        dialogBinding.btnApply.setOnClickListener {
            if (!TextUtils.isEmpty(dialogBinding.yearPicker.value.toString())) {
                customDialog.dismiss()
                // The picker's raw value is the year itself, so its string is sent straight to the
                // API.
                getCarList(dialogBinding.yearPicker.value.toString())
            }
        }
        dialogBinding.btnclose.setOnClickListener {
            customDialog.dismiss()
        }
    }

    /**
     * Hides the no-data text and shows the progress dialog, then fetches on the IO dispatcher
     * inside the view's lifecycle scope, so the work is cancelled when the view is destroyed. A
     * non-empty list gets a new adapter with this fragment as its click callback. An empty list
     * shows the no-data text and clears the adapter. A null body changes nothing. A failed status
     * or a thrown exception shows the server-error toast.
     */
    private fun getCarList(year: String){
        binding.tvNoData.visibility = View.GONE
        AppUtilsCommon.showProgressDialog(
            requireContext()
        )
        val apiService = RetrofitClient.apiService
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.getCarList(brandId,year)
                // Views and toasts must be touched on the main thread, so the rest of the handling
                // switches back to it.
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    // Logs the request URL that Retrofit actually sent.
                    AppUtilsCommon.log("TAG", "url ${response.raw().request().url()}")
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        responseBody?.let {
                            if ((it.vehicles as List<VehiclesItem>).isNotEmpty()) {
                                vehiclesList = it.vehicles
                                adapter = VehicleAdapter(requireContext(),
                                    it.vehicles, this@CarListFragment)
                                binding.rvCar.adapter = adapter
                            } else {
                                binding.tvNoData.visibility = View.VISIBLE
                                binding.rvCar.adapter = null
                            }
                        }
                    } else {
                        AppUtilsCommon.showErrorToast(
                            requireContext(),
                            getString(R.string.error_server)
                        )
                    }

                }
            } catch (e: Exception) {
                AppUtilsCommon.dismissProgressDialog()
                withContext(Dispatchers.Main) {

                    AppUtilsCommon.showErrorToast(
                        requireContext(),
                        getString(R.string.error_server)
                    )
                }
            }
        }
    }

    /**
     * Called by VehicleAdapter when a vehicle row is chosen, and opens its details in the same
     * container.
     */
    override fun getCarItem(vehiclesItem: VehiclesItem) {
            parentFragmentManager.replaceFragment(VehicleDetailsFragment(), true, vehiclesItem)
    }

    /**
     * Stores the vehicle as a Parcelable under "vehiclesItem", the key the details fragment is
     * handed, then replaces R.id.container. With addToBackStack true, Back pops the details
     * fragment and returns to this list.
     */
    fun FragmentManager.replaceFragment(fragment: Fragment, addToBackStack: Boolean = false, vehiclesItem: VehiclesItem) {
        val bundle = Bundle().apply {
            putParcelable("vehiclesItem", vehiclesItem) // Pass the parcelable object
        }
        // Attach the bundle to the target fragment
        fragment.arguments = bundle
        val transaction = this.beginTransaction()
        transaction.replace(R.id.container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view hierarchy is not kept alive by the
        // fragment.
        _binding = null
    }
}

/*
 * Shows the heavy vehicles of one brand, fetched from a remote service, in a list, and opens a
 * details screen when the adapter reports a chosen item. onCreate reads the brand id, onCreateView
 * inflates the binding, and initCom sets up the action bar and list and makes the first fetch. The
 * year filter menu opens a dialog whose number picker feeds another getCarList call with the
 * chosen year. getCarList runs the request on the IO dispatcher and switches to the main thread to
 * update the list, the empty-state text and the progress dialog.
 */
package com.jaltetia.app.fragment.heavyvehicle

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
import com.mobile.b2brechargeforum.utils.AppUtilsCommon.dismissProgressDialog
import com.mobile.b2brechargeforum.utils.AppUtilsCommon.getInternetStatus
import com.mobile.b2brechargeforum.utils.AppUtilsCommon.log
import com.mobile.b2brechargeforum.utils.AppUtilsCommon.showErrorToast
import com.mobile.b2brechargeforum.utils.AppUtilsCommon.showProgressDialog
import java.util.Calendar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.VehiclesItem

class HVListFragment : Fragment(), GetCarCallBack {

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding: FragmentCarBinding
        get() = _binding!!
    private var _binding: FragmentCarBinding? = null
    /**
     * Filled in onCreate, before any fetch, and sent with every getCarList request.
     */
    private var brandId = ""
    private var adapter: VehicleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // toString() on a missing argument gives the text "null", so brandId is never a Kotlin
        // null and that text is what gets sent as the id.
        brandId = arguments?.getString("id").toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCarBinding.inflate(inflater, container, false)

        initCom()

        return binding.root
    }

    private fun initCom() {

        // Without this call onCreateOptionsMenu is not invoked, so the year filter item would not
        // appear.
        setHasOptionsMenu(true)

        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_ios_new_24)

        requireActivity().title = getString(R.string.heavy_vehicle)

        binding.rvCar.layoutManager = LinearLayoutManager(requireContext())


        // With no connection no request is made, and the list stays empty with no message shown
        // here.
        if (getInternetStatus(requireContext())) {
            // The first load sends "0" as the year instead of a real year.
            getCarList("0")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.car_year_filter, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_year_filter -> {
                dialogDatePicker()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    }

    private fun dialogDatePicker() {
        val materialAlertDialogBuilder = MaterialAlertDialogBuilder(requireContext(), R.style.RoundShapeTheme)
        val dialogBinding = DialogYearFilterBinding.inflate(layoutInflater)
        materialAlertDialogBuilder.setView(dialogBinding.root)
        val dialog = materialAlertDialogBuilder.create()
        dialog.show()

        val years: List<Int>
        var selectedYear: Int? = null
        val startYear = 1950

        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        val endYear = currentYear

        // Holds every year from startYear through the current year inclusive, so its size is
        // endYear - startYear + 1.
        years = (startYear..endYear).toList()

        dialogBinding.yearPicker.minValue = startYear
        dialogBinding.yearPicker.maxValue = endYear
        dialogBinding.yearPicker.wrapSelectorWheel = false
        // The displayed values must have exactly maxValue - minValue + 1 entries; years meets this
        // because it spans the same range as the picker's bounds.
        dialogBinding.yearPicker.displayedValues = years.map { it.toString() }.toTypedArray()
        // The picker opens on the current year, which is the last entry because wrapping is off.
        dialogBinding.yearPicker.value = currentYear
        dialogBinding.yearPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            // newVal is the picked year; offset by startYear to index into years
            selectedYear = years[newVal - startYear]
        }


        // Apply closes the dialog and refetches the list, using the picker's current value as the
        // year string.
        dialogBinding.btnApply.setOnClickListener{
            if(!TextUtils.isEmpty(dialogBinding.yearPicker.value.toString())){
                dialog.dismiss()
                getCarList(dialogBinding.yearPicker.value.toString())
            }

        }

        dialogBinding.btnclose.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun getCarList(year: String) {
        // Hides the empty-state text left by a previous empty result before the new request
        // starts.
        binding.tvNoData.visibility = View.GONE
        showProgressDialog(requireContext())
        val apiInterface = RetrofitClient.apiService

        // The view lifecycle scope cancels the request when the view is destroyed, so the
        // callbacks below do not run after the binding is cleared.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiInterface.getCarList(brandId,year)

                // Views and toasts are touched only on the main thread, so results are handled
                // here.
                withContext(Dispatchers.Main) {
                    log("TAG", "url ${response.raw().request().url()}")
                    dismissProgressDialog()

                    if (response.isSuccessful) {
                        val data = response.body()

                        // A successful response with a null body leaves the list as it was and
                        // shows no message.
                        data?.let {

                            // A non-empty result gets a new adapter that replaces the old one; an
                            // empty result clears the list and shows the no-data text instead.
                            if ((data.vehicles as List<VehiclesItem>).size > 0) {
                                adapter = VehicleAdapter(requireContext(), data.vehicles, this@HVListFragment)
                                binding.rvCar.adapter = adapter
                            } else {
                                binding.tvNoData.visibility = View.VISIBLE
                                binding.rvCar.adapter = null
                            }

                        }
                    } else {
                        showErrorToast(requireContext(), getString(R.string.error_server))
                    }
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                // Any exception, such as a network or parsing error, shows the same server-error
                // toast as an unsuccessful status code.
                withContext(Dispatchers.Main) {

                    showErrorToast(requireContext(), getString(R.string.error_server))
                }
            }
        }
    }

    /**
     * Called by the adapter with the chosen item; the details screen replaces this one and is
     * added to the back stack, so Back returns to this list.
     */
    override fun getCarItem(vehiclesItem: VehiclesItem) {
        parentFragmentManager.replaceFragment(VehicleDetailsFragment(), true, vehiclesItem)
    }


    /**
     * Declared as a member extension, so it can only be called inside this fragment; it passes the
     * item under the key "vehiclesItem", and the details fragment must read it under that same
     * key.
     */
    fun FragmentManager.replaceFragment(
        fragment: Fragment,
        addToBackStack: Boolean = false,
        vehiclesItem: VehiclesItem
    ) {
        val bundle = Bundle()
        bundle.putParcelable("vehiclesItem", vehiclesItem)
        fragment.arguments = bundle

        val transaction = beginTransaction()
        // The host activity's layout must contain R.id.container, or the transaction has nowhere
        // to place the fragment.
        transaction.replace(R.id.container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding on to the destroyed view
        // hierarchy.
        _binding = null
    }
}

/*
 * Shows heavy-vehicle brands from the network in a three-column grid and opens the next screen
 * when a brand or the search menu item is picked. onCreateView inflates the binding and calls
 * initCom, which sets up the grid and starts the request only when a connection is reported. The
 * request runs on the IO dispatcher and switches to Main to dismiss the progress dialog and attach
 * a BrandAdapter that calls back into getCarItem. The binding exists only from onCreateView until
 * onDestroyView.
 */
package com.jaltetia.app.fragment.heavyvehicle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager

import com.jaltetia.app.R
import com.jaltetia.app.adapter.BrandAdapter
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.databinding.FragmentCarBinding
import com.jaltetia.app.interfaces.GetCarBrandCallBack
import com.jaltetia.app.model.response.BrandsItem
import com.jaltetia.app.utils.GridBorderItemDecoration
import com.mobile.b2brechargeforum.utils.AppUtilsCommon

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HVBrandFragment : Fragment(), GetCarBrandCallBack {

    private var _binding: FragmentCarBinding? = null
    /**
     * Throws if read before onCreateView sets _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    /**
     * Assigned only after a successful response with a body, so reading it before then throws.
     */
    lateinit var adapter: BrandAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        _binding = FragmentCarBinding.inflate(inflater, container, false)
        initCom()
        return binding.root
    }

    private fun initCom() {

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)

        requireActivity().title = getString(R.string.heavy_vehicle)

        val padding = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        binding.rvCar.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.rvCar.addItemDecoration(
            GridBorderItemDecoration(
                requireContext(),
                padding,
                padding
            )
        )

        // With no connection no request is sent and the grid stays empty.
        if (AppUtilsCommon.getInternetStatus(requireContext())) {
            getHVBrandList()
        }

    }

    override fun onResume() {
        super.onResume()

        val actionBar = (activity as AppCompatActivity).supportActionBar
        // Runs on every resume, so the up arrow stays hidden even when returning from a pushed
        // screen.
        actionBar?.setDisplayHomeAsUpEnabled(false)
    }


    private fun getHVBrandList() {

        AppUtilsCommon.showProgressDialog(requireContext())
        val retrofitService = RetrofitClient.apiService
        // The view lifecycle scope cancels this coroutine when the view is destroyed, so it does
        // not outlive the binding it writes to.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Failures of the request and of the UI update both end in the error toast
            try {
                val response = retrofitService.getHVBrandList()
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    // A non-2xx response shows the server error toast; a 2xx response with a null
                    // body only dismisses the dialog.
                    if (response.isSuccessful) {
                        val list = response.body()
                        if (list != null) {
                            adapter = BrandAdapter(
                                requireContext(),
                                list.brands as List<BrandsItem>,
                                this@HVBrandFragment
                            )
                            binding.rvCar.adapter = adapter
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

    override fun getCarItem(brandsItem: BrandsItem) {
        // The brand id goes to HVListFragment as a string, and the back stack entry lets Back
        // return to this grid.
        parentFragmentManager.replaceFragment(
            HVListFragment(),
            true,
            brandsItem.id.toString()
        )
    }

    /**
     * Member extension, usable only inside this fragment; it replaces any existing arguments of
     * the fragment with a new bundle holding only the id.
     */
    fun FragmentManager.replaceFragment(fragment: Fragment, addToBackStack: Boolean = false,
                                        id: String
    ) {
        val bundle = Bundle()
        bundle.putString("id", id)
        fragment.arguments=bundle

        val transaction = beginTransaction()
       // Replaces whatever fragment currently sits in R.id.container rather than adding on top of
       // it.
       transaction.replace(R.id.container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.car_brand_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            // Opens the search screen the same way as a brand tap, with the same back stack
            // behaviour.
            parentFragmentManager.replaceFragment(
                SearchHVListFragment(),
                true,
                ""
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy; the fragment instance can outlive
        // its view while on the back stack.
        _binding = null
    }
}

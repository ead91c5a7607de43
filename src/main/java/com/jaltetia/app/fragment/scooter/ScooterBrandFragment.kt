/*
 * Shows scooter brands fetched from the server in a three-column grid with borders. Tapping a
 * brand replaces this fragment in R.id.container with ScooterListFragment, passing the brand id;
 * the search item opens SearchScooterListFragment with an empty id. The fetch starts only when a
 * network is connected. It runs in the view lifecycle scope, so destroying the view cancels it.
 */
package com.jaltetia.app.fragment.scooter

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

/**
 * The scooter brand grid: a brand opens its scooters, the search action the scooter search.
 */
class ScooterBrandFragment : Fragment(), GetCarBrandCallBack {
    /**
     * Non-null only from onCreateView until onDestroyView.
     */
    private var _binding: FragmentCarBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCarBinding.inflate(inflater, container, false)
        // Must follow the inflate above, because initCom reads binding.
        initCom()
        return binding.root
    }

    private fun initCom() {
        // The menu callbacks below are called only after this.
        setHasOptionsMenu(true)
        requireActivity().title = getString(R.string.scooter)
        // One pixel size serves as both the item offset and the border thickness in both
        // directions.
        val padding = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        binding.rvCar.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.rvCar.addItemDecoration(GridBorderItemDecoration(requireContext(), padding, padding))
        // Without a network, getInternetStatus shows the no-internet dialog and the grid stays
        // empty; nothing retries here.
        if (AppUtilsCommon.getInternetStatus(requireContext())) {
            getScooterBrandList()
        }
    }

    /**
     * Runs on every resume, not only on creation, so coming back from the back stack hides the up
     * arrow again.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    private fun getScooterBrandList() {
        // Shown on the main thread before the launch; the success path and the failure path both
        // dismiss it.
        AppUtilsCommon.showProgressDialog(requireContext())
        val apiService = RetrofitClient.apiService
        // The request runs on IO; all view work switches to Main.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.getScooterBrandList()
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    if (response.isSuccessful) {
                        // A null body leaves the grid unchanged with no message. A null brands
                        // list fails the cast, and the catch below turns that into the error
                        // toast.
                        response.body()?.let {
                            binding.rvCar.adapter = BrandAdapter(
                                requireContext(),
                                it.brands as List<BrandsItem>,
                                this@ScooterBrandFragment
                            )
                        }
                    } else {
                        // Any non-2xx reply gets the same generic server error.
                        AppUtilsCommon.showErrorToast(requireContext(), getString(R.string.error_server))
                    }
                }
            } catch (e: Exception) {
                // Network failures and any exception thrown in the Main block, including a failed
                // cast, end here with the same toast.
                AppUtilsCommon.dismissProgressDialog()
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.showErrorToast(requireContext(), getString(R.string.error_server))
                }
            }
        }
    }

    /**
     * Called through GetCarBrandCallBack; the brand id becomes the "id" argument of the list
     * screen.
     */
    override fun getCarItem(brandsItem: BrandsItem) {
        parentFragmentManager.replaceFragment(ScooterListFragment(), true, brandsItem.id.toString())
    }

    /**
     * Replaces the fragment's arguments with a Bundle holding only "id". With addToBackStack, back
     * returns to the grid. commit is asynchronous, so the swap happens after this returns.
     */
    fun FragmentManager.replaceFragment(fragment: Fragment, addToBackStack: Boolean = false, id: String) {
        fragment.arguments = Bundle().apply { putString("id", id) }
        val transaction = beginTransaction()
        transaction.replace(R.id.container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds the menu's items, including action_search, to the activity's menu.
        inflater.inflate(R.menu.car_brand_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Search passes an empty id and returns true to mark the item as handled.
        if (item.itemId == R.id.action_search) {
            parentFragmentManager.replaceFragment(SearchScooterListFragment(), true, "")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view can be freed.
        _binding = null
    }
}

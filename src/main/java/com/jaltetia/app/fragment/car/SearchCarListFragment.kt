/*
 * Searches vehicles as the user types and lists the matches, then opens a details screen for a
 * chosen one. onCreateView inflates the binding and attaches a debounced text watcher, which calls
 * getSearchCarList only while the device reports internet access. That method fetches results off
 * the main thread on the view's lifecycle scope, then switches to Main to fill the RecyclerView or
 * show the empty-state text. The fragment passes itself to VehicleAdapter as the GetCarCallBack,
 * and getCarItem hands the picked item to VehicleDetailsFragment through a replace transaction.
 * The binding is only valid between onCreateView and onDestroyView.
 */
package com.jaltetia.app.fragment.car

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaltetia.app.R
import com.jaltetia.app.adapter.VehicleAdapter
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.databinding.FragmentSearchCarBinding
import com.jaltetia.app.fragment.common.VehicleDetailsFragment
import com.jaltetia.app.interfaces.GetCarCallBack
import com.jaltetia.app.utils.DebounceTextWatcher
import com.mobile.b2brechargeforum.utils.AppUtilsCommon
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.VehiclesItem

class SearchCarListFragment : Fragment(), GetCarCallBack {
    private var _binding: FragmentSearchCarBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window, so every view access must
     * happen inside it.
     */
    private val binding get() = _binding!!
    var adapter: VehicleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchCarBinding.inflate(inflater, container, false)
        // Must run after inflation, because initCom reads views from the binding.
        initCom()
        return binding.root
    }

    private fun initCom() {
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_ios_new_24)
        requireActivity().title = getString(R.string.search)

        // Search only once typing settles, using the watcher's default delay
        binding.etSearch.addTextChangedListener(DebounceTextWatcher(binding.etSearch) { newText ->
            if (AppUtilsCommon.getInternetStatus(requireContext())) {
                getSearchCarList(newText)
            }
        })

        binding.rvCar.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun getSearchCarList(searchText: String) {
        // Hides any earlier empty-state message before the new request starts.
        binding.tvNoData.visibility = View.GONE
        AppUtilsCommon.showProgressDialog(requireContext())
        val apiService = RetrofitClient.apiService

        // The view's lifecycle scope cancels the request when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.getSearchCarList(searchText)
                // Dialog and view updates need the main thread.
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    if (response.isSuccessful) {
                        // A successful response with a null body only dismisses the dialog, so the
                        // previous list stays and no message appears.
                        response.body()?.let { carListResponse ->
                            val carList = carListResponse.vehicles as List<VehiclesItem>
                            if (carList.size > 0) {
                                // A new adapter is built for each search rather than the old one
                                // being updated.
                                adapter = VehicleAdapter(
                                    requireContext(),
                                    carList,
                                    this@SearchCarListFragment
                                )
                                binding.rvCar.adapter = adapter
                            } else {
                                binding.tvNoData.visibility = View.VISIBLE
                                // Removing the adapter clears the old results so they don't show
                                // under the empty message.
                                binding.rvCar.adapter = null
                            }
                        }

                    } else {
                        AppUtilsCommon.showErrorToast(requireContext(), getString(R.string.error_server))
                    }
                }
            } catch (e: Exception) {
                AppUtilsCommon.dismissProgressDialog()
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.showErrorToast(requireContext(), getString(R.string.error_server))
                }
            }
        }
    }


    /**
     * Opens the chosen item's details and adds the change to the back stack, so Back returns to
     * the search.
     */
    override fun getCarItem(vehiclesItem: VehiclesItem) {
        parentFragmentManager.replaceFragment(VehicleDetailsFragment(),true, vehiclesItem)
    }

    fun FragmentManager.replaceFragment(
        fragment: Fragment,
        addToBackStack: Boolean = false,
        vehiclesItem: VehiclesItem
    ) {
        // Create a new bundle
        val bundle = Bundle()
        // Add the data to the bundle
        bundle.putParcelable("vehiclesItem", vehiclesItem)
        // Arguments are set before the transaction commits, with the item stored under the key
        // vehiclesItem.
        fragment.arguments = bundle

        // Replaces whatever occupies R.id.container in this manager, which is the parent manager
        // when called from getCarItem.
        val transaction = beginTransaction()
            .replace(R.id.container, fragment)

        if (addToBackStack) {
            transaction.addToBackStack(null)
        }

        transaction.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view isn't kept alive while the fragment instance
        // lives on.
        _binding = null
    }
}

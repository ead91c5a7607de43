/*
 * Lets the user search scooters by text and open one in a details screen. Each debounced edit of
 * the search field runs an API search on the IO dispatcher and switches to the main thread to show
 * the result. A non-empty result becomes the RecyclerView's adapter, and an empty one shows a
 * no-data label. Tapping a row calls back into this fragment, which replaces the shared container
 * with a details fragment holding that item. The view binding is only valid between onCreateView
 * and onDestroyView.
 */
package com.jaltetia.app.fragment.scooter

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

class SearchScooterListFragment : Fragment(), GetCarCallBack {
    private var _binding: FragmentSearchCarBinding? = null
    /**
     * Throws when read while _binding is null, meaning before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    private var adapter: VehicleAdapter?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentSearchCarBinding.inflate(inflater, container, false)
        // Runs only after inflation because it reaches into binding views.
        initCom()
        return binding.root

    }
    private fun initCom() {
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_ios_new_24)
        requireActivity().title= getString(R.string.search)
        // Searches run only when the internet check passes; offline edits send nothing and show no
        // message.
        binding.etSearch.addTextChangedListener(DebounceTextWatcher(binding.etSearch) { newText ->
            if (AppUtilsCommon.getInternetStatus(requireContext())) {
                getSearchScooterList(newText)
            }
        })
        binding.rvCar.layoutManager = LinearLayoutManager(requireContext())
    }
    private fun getSearchScooterList(searchText:String) {
        // Hides the label left by an earlier empty result before the new request starts.
        binding.tvNoData.visibility = View.GONE
         AppUtilsCommon.showProgressDialog(requireContext())
        val api = RetrofitClient.apiService

        // The view lifecycle scope cancels the request once the view is destroyed, so late replies
        // do not touch a cleared binding.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = api.getSearchScooterList(searchText)
                // The result is handled on the main thread because views may only be changed
                // there.
                withContext(Dispatchers.Main) {
                     AppUtilsCommon.dismissProgressDialog()
                    if (response.isSuccessful) {
                        val data = response.body()
                        // A null body dismisses the dialog but leaves the list and label as they
                        // were, with no message.
                        if (data != null) {
                            val vehicles = data.vehicles as List<VehiclesItem>
                            // An empty list shows tvNoData and clears rvCar's adapter, so earlier
                            // rows do not stay under it.
                            if (vehicles.size > 0) {
                                // A new adapter is built for every result, with this fragment as
                                // the tap callback that reaches getCarItem.
                                adapter = VehicleAdapter(
                                    requireContext(),
                                    vehicles,
                                    this@SearchScooterListFragment
                                )
                                binding.rvCar.adapter = adapter
                            } else {
                                binding.tvNoData.visibility = View.VISIBLE
                                binding.rvCar.adapter = null
                            }
                        }
                    } else {
                        // A non-successful HTTP status keeps the old list and shows only a generic
                        // server error.
                        AppUtilsCommon.showErrorToast(requireContext(), getString(R.string.error_server))
                    }
                }
            } catch (error: Exception) {
                 AppUtilsCommon.dismissProgressDialog()
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.showErrorToast(requireContext(), getString(R.string.error_server))
                }
            }
        }
    }
    /**
     * Adds the change to the back stack, so Back returns to this search screen.
     */
    override fun getCarItem(vehiclesItem: VehiclesItem) {
        parentFragmentManager.replaceFragment(VehicleDetailsFragment(),true,vehiclesItem)
    }

    /**
     * This is a member extension, so it can only be called from inside this fragment.
     */
    fun FragmentManager.replaceFragment(
        fragment: Fragment,
        addToBackStack: Boolean = false,
        vehiclesItem: VehiclesItem
    ) {
        // The details fragment must read the item back under this same "vehiclesItem" key.
        fragment.arguments = Bundle().apply {
            putParcelable("vehiclesItem", vehiclesItem)
        }
        val transaction = beginTransaction()
        transaction.replace(R.id.container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the destroyed view can be garbage-collected; binding throws
        // if read after this.
        _binding = null
    }
}

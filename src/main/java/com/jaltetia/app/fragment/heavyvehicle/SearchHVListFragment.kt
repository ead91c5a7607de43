/*
 * Searches heavy vehicles as the user types, and opens a chosen vehicle's details. Debounced text
 * from the search field starts a network search, and the result fills rvCar through a
 * VehicleAdapter that reports taps back to this fragment as a GetCarCallBack. A tapped item is
 * passed as a Parcelable argument to a VehicleDetailsFragment, which replaces the current fragment
 * in R.id.container. The view binding exists only between onCreateView and onDestroyView.
 */
package com.jaltetia.app.fragment.heavyvehicle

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

class SearchHVListFragment : Fragment(), GetCarCallBack {
    private var _binding: FragmentSearchCarBinding? = null
    /**
     * Non-null accessor to the binding; it throws if used before onCreateView or after
     * onDestroyView.
     */
    private val binding get() = _binding!!
    var adapter: VehicleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(


        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ):  View {
        _binding = FragmentSearchCarBinding.inflate(inflater, container, false)
        initCom()

        return binding.root

    }

    private fun initCom() {
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_ios_new_24)
        requireActivity().setTitle(getString(R.string.search))
        // A search runs only when the internet check passes; otherwise the typed text is dropped
        // without any message.
        binding.etSearch.addTextChangedListener(DebounceTextWatcher(binding.etSearch) { text ->
            if (AppUtilsCommon.getInternetStatus(requireContext()))
                getSearchHVList(text)
        })
        binding.rvCar.layoutManager = LinearLayoutManager(requireContext())
    }

    /**
     * Hides the no-data text and shows a progress dialog, then calls the API on the IO dispatcher
     * and switches to Main to update views. Each non-empty result gets a new adapter, and an
     * unsuccessful response or a thrown exception shows the server error toast.
     */
    private fun getSearchHVList(searchText: String) {
        binding.tvNoData.visibility = View.GONE
        AppUtilsCommon.showProgressDialog(requireContext())
        val apiService = RetrofitClient.apiService

        // Launching in the view lifecycle scope cancels the coroutine when the view is destroyed,
        // before the binding is set to null.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {

                val data = apiService.getSearchHVList(searchText)

                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    if (data.isSuccessful) {
                        // A null body skips the list update, so the rows from the previous search
                        // stay shown.
                        data.body()?.apply {
                            if ((vehicles as List<VehiclesItem>).size > 0) {
                                adapter =
                                    VehicleAdapter(requireContext(), this.vehicles, this@SearchHVListFragment)
                                binding.rvCar.adapter = adapter
                            } else {
                                // An empty result shows the no-data text and clears rvCar's
                                // adapter, so earlier rows do not stay listed.
                                binding.tvNoData.visibility = View.VISIBLE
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
     * Called through GetCarCallBack when a row is tapped; adding the transaction to the back stack
     * lets Back return to these results.
     */
    override fun getCarItem(vehiclesItem: VehiclesItem) {
        parentFragmentManager.replaceFragment(
            VehicleDetailsFragment(),
            true, vehiclesItem
        )
    }


    /**
     * This extension function to replace fragment.
     */
    fun FragmentManager.replaceFragment(
        fragment: Fragment,
        addToBackStack: Boolean = false, vehiclesItem: VehiclesItem
    ) {
        val bundle = Bundle()
        // Whatever reads the details fragment's arguments must use this same "vehiclesItem" key.
        bundle.putParcelable("vehiclesItem", vehiclesItem)

        fragment.arguments = bundle
        beginTransaction().apply {
            replace(R.id.container, fragment)
            if (addToBackStack) addToBackStack(null)

        }.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no destroyed views while it sits on the back
        // stack.
        _binding = null
    }
}

/*
 * Shows the signed-in user's devices in a RecyclerView and lets the user switch a device's active
 * state. On creation it sets up the action bar and the list, then loads the list from the API if
 * the device is online. The fragment is passed to each DeviceAdapter as its GetDeviceCallBack, so
 * a row toggle reaches getSelectedDevice, which sends a status update. After the server accepts
 * the update, the whole list is loaded again. Both requests run on the IO dispatcher and move to
 * the main thread for every view and toast change.
 */
package com.jaltetia.app.fragment.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaltetia.app.R
import com.jaltetia.app.adapter.DeviceAdapter
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.databinding.FragmentDevicesBinding
import com.jaltetia.app.interfaces.GetDeviceCallBack
import com.jaltetia.app.model.request.UpdateDeviceStatusRequest
import com.jaltetia.app.model.response.DeviceItem
import com.mobile.b2brechargeforum.prefrence.PrefManager
import com.mobile.b2brechargeforum.utils.AppUtilsCommon
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DevicesFragment : Fragment(), GetDeviceCallBack {
    private var _binding: FragmentDevicesBinding? = null
    /**
     * Reading binding before onCreateView has set _binding throws, because of the non-null
     * assertion.
     */
    private val binding get() = _binding!!

    var adapter: DeviceAdapter? = null
    /**
     * Assigned only after a successful fetch that returns a non-empty list, so reading it before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var deviceList: List<DeviceItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentDevicesBinding.inflate(inflater, container, false)
        // Must run after inflation, because initCom reads binding.rvDevices.
        initCom()
        return binding.root
    }

    private fun initCom() {
        // The casts below throw ClassCastException if the host activity is not an
        // AppCompatActivity.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(
            R.drawable.baseline_arrow_back_ios_new_24
        );
        requireActivity().title = getString(R.string.devices)

        binding.rvDevices.layoutManager = LinearLayoutManager(requireContext())

        // When offline, no request is made and no message is shown, so the list stays empty.
        if (AppUtilsCommon.getInternetStatus(requireContext())) {
            fetchDeviceList()
        }
    }

    fun fetchDeviceList() {

        binding.tvNoData.visibility = View.GONE
        AppUtilsCommon.showProgressDialog(requireContext())
        val apiService = RetrofitClient.apiService
        // The coroutine is tied to the view's lifecycle, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.getDeviceList(
                    PrefManager.getString(requireContext(), "pref_user_id")
                )
                // Views and toasts are only touched here on the main thread, not on the IO thread
                // that made the call.
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    AppUtilsCommon.log("TAG", "url ${response.raw().request().url()}")
                    if (response.isSuccessful) {
                        val deviceListResponse = response.body()
                        if (response != null) {
                            AppUtilsCommon.log("TAG", "url ${deviceListResponse?.data?.size}")
                            // The isNullOrEmpty contract lets the compiler treat
                            // deviceListResponse.data as non-null inside this branch.
                            if (!deviceListResponse?.data.isNullOrEmpty()) {
                                deviceList = deviceListResponse.data
                                // A new adapter is built on every load, with this fragment as the
                                // callback, so row toggles come back to getSelectedDevice.
                                adapter =
                                    DeviceAdapter(
                                        requireContext(),
                                        deviceListResponse.data,
                                        this@DevicesFragment
                                    );

                                binding.rvDevices.adapter = adapter;

                            } else {
                                // An empty or missing list shows the no-data label and detaches the
                                // adapter, so rows from an earlier fetch do not stay on screen.
                                binding.tvNoData.visibility = View.VISIBLE
                                binding.rvDevices.adapter = null
                            }
                        }

                    } else {
                        // On a non-2xx response the error body is logged and a generic server
                        // error toast is shown, while any rows already shown stay in place.
                        AppUtilsCommon.log("TAG", "url ${response.errorBody()?.string()}")
                        AppUtilsCommon.showErrorToast(
                            requireContext(),
                            getString(R.string.error_server)
                        )
                    }


                }
            } catch (e: Exception) {
                // Any exception from the call or from parsing ends here, so the progress dialog is
                // closed and the same server error toast appears.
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
     * Called by DeviceAdapter when a row is toggled; if offline, the toggle is dropped without a
     * request or a message.
     */
    override fun getSelectedDevice(deviceItem: DeviceItem, isActive: Boolean) {
        if (AppUtilsCommon.getInternetStatus(requireContext())) {
            updateDeviceStatus(deviceItem, isActive)
        }

    }

    private fun updateDeviceStatus(deviceItem: DeviceItem, isActive: Boolean) {
        AppUtilsCommon.showProgressDialog(requireContext())
        val apiService = RetrofitClient.apiService
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The request carries the stored user id, the fixed platform value "android", the
                // device's uuid and name as strings, and the new flag. For example, switching a
                // device off sends isActive = false.
                val deviceStatusRes = apiService.updateDeviceStatus(
                    UpdateDeviceStatusRequest(
                        PrefManager.getString(requireContext(), "pref_user_id"),
                        "android",
                        deviceItem.deviceUuid.toString(),
                        deviceItem.deviceName.toString(),
                        isActive

                    )
                )
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    AppUtilsCommon.log("TAG", "url ${deviceStatusRes.raw().request().url()}")
                    if (deviceStatusRes.isSuccessful) {
                        val response = deviceStatusRes.body()
                        if (response != null) {
                            AppUtilsCommon.showInfoToast(
                                requireContext(),
                                response.message.toString()
                            )
                            // After a successful update, the list is loaded again so every row
                            // matches the server. This shows a new progress dialog and replaces
                            // the adapter.
                            fetchDeviceList()
                        }
                    } else {
                        // On failure the list is not reloaded.
                        AppUtilsCommon.log("TAG", "url ${deviceStatusRes.errorBody()?.string()}")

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

}

/*
 * Shows car brands from the API in a three-column grid. Tapping a brand opens CarListFragment, and
 * the search menu item opens SearchCarListFragment. onCreateView inflates the binding and calls
 * initCom, which sets up the grid and requests the brands only when AppUtilsCommon reports an
 * internet connection. The request runs on the IO dispatcher, and its result is applied on Main by
 * building a BrandAdapter with this fragment as its callback. Navigation uses the replaceFragment
 * extension, which puts an id into the new fragment's arguments under "id".
 */
package com.jaltetia.app.fragment.car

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

class CarBrandFragment : Fragment(), GetCarBrandCallBack {

    private var _binding: FragmentCarBinding? = null
    /**
     * The !! throws while _binding is null, that is, before onCreateView and after onDestroyView.
     */
    val binding get() = _binding!!
    /**
     * Assigned only after a successful response with a body, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: BrandAdapter

    /**
     * onCreateView function inflates the layout and returns root.
     *
     * @param  inflater LayoutInflater.
     * @param  container ViewGroup container.
     * @param  savedInstanceState Bundle saved Instance State.
     * @return View view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentCarBinding.inflate(inflater, container, false)
        initCom()
        return binding.root
    }

    /**
     * onCreate function is called when the fragment is created.
     *
     * @param  savedInstanceState Bundle saved Instance State.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * initCom function is to initialize view and data.
     *@return void
     */
    private fun initCom() {
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
        requireActivity().setTitle(getString(R.string.app_name))
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.dimen_1dp)

        binding.rvCar.layoutManager = GridLayoutManager(requireContext(), 3)

        // Apply the GridBorderItemDecoration to the RecyclerView
        binding.rvCar.addItemDecoration(
            GridBorderItemDecoration(
                requireContext(),
                spacingInPixels,
                spacingInPixels
            )
        )

        // With no connection, no request is made and the grid stays empty with no message.
        if (AppUtilsCommon.getInternetStatus(requireContext()))
            getCarBrandList()

    }

    /**
     * This runs on every resume, so the home indicator is restored each time the fragment becomes
     * visible again. The cast requires the host to be an AppCompatActivity.
     */
    override fun onResume() {
        super.onResume()
        // show the launcher icon as the home indicator
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(R.mipmap.ic_launcher_round)
    }


    private fun getCarBrandList() {

        // The dialog is shown on the main thread before the coroutine starts, and both the success
        // path and the error path dismiss it.
        AppUtilsCommon.showProgressDialog(requireContext())
        val apiService = RetrofitClient.apiService


        // Launch a coroutine on the IO dispatcher
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val data = apiService.getCarBrandList()


                // Switch to the main thread to update the UI
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.dismissProgressDialog()
                    // isSuccessful means an HTTP 2xx code. A null body leaves the grid unchanged,
                    // and any other code shows the error_server toast.
                    if (data.isSuccessful) {
                        val carResponse = data.body()
                        carResponse?.let {
                            adapter = BrandAdapter(
                                requireContext(),
                                carResponse.brands as List<BrandsItem>,
                                this@CarBrandFragment
                            )
                            binding.rvCar.adapter = adapter
                        }

                    } else {
                        AppUtilsCommon.showErrorToast(requireContext(), getString(R.string.error_server))
                    }
                }
            } catch (e: Exception) {
                // Handle exceptions and update the UI on the main thread
                AppUtilsCommon.dismissProgressDialog()
                withContext(Dispatchers.Main) {
                    // requireContext throws when the fragment is no longer attached, so the toast
                    // is shown only while isAdded is true.
                    if (isAdded) {
                        // Handle the exception (e.g., show an error message)
                        AppUtilsCommon.showErrorToast(requireContext(), getString(R.string.error_server))
                    }
                }
            }
        }
    }

    override fun getCarItem(brandsItem: BrandsItem) {

        // The brand id goes into the arguments as text, so id 12 becomes "12". Passing true adds
        // the transaction to the back stack, so Back returns to this grid.
        parentFragmentManager.replaceFragment(CarListFragment(), true, brandsItem.id.toString())

    }

    /**
     * Declared inside the fragment, so this extension can only be called from here. It sets the
     * arguments before the transaction starts.
     */
    fun FragmentManager.replaceFragment(fragment: Fragment, addToBackStack: Boolean = false, id: String) {
        val bundle = Bundle().apply {
            putString("id", id)
        }

        fragment.arguments = bundle

        val fragmentTransaction = beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null)
        }
        // commit schedules the transaction; the replacement happens on a later pass of the main
        // thread.
        fragmentTransaction.commit()
    }

    // create an action bar button
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.car_brand_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    // handle button activities
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.action_search) {


            // Returning true marks the search item as handled, so the superclass is not asked.
            parentFragmentManager.replaceFragment(SearchCarListFragment(), true, "")

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the destroyed view hierarchy be released while the fragment
        // instance may live on in the back stack.
        _binding = null
    }
}

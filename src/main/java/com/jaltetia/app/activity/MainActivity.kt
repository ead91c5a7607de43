/*
 * Hosts the app's bottom-navigation screen, swapping one fragment into R.id.container per tab and
 * checking app info and subscription state at startup. When a connection is available, initCom
 * writes default app-info preferences, then starts two background requests: one replaces those
 * defaults with server values, and the other decides whether the user may stay or must be sent to
 * Subscribe2Activity. Both requests run their calls on Dispatchers.IO and switch to the main
 * thread before writing PrefManager keys, showing toasts or starting activities. The defaults must
 * be written before the app-info response arrives, because that response falls back to whatever is
 * already stored.
 */
package com.jaltetia.app.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.jaltetia.app.R
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.databinding.ActivityHomeBinding
import com.jaltetia.app.databinding.DialogSuccessSubscriptionBinding
import com.jaltetia.app.fragment.car.CarBrandFragment
import com.jaltetia.app.fragment.evstation.EVStationFragment
import com.jaltetia.app.fragment.heavyvehicle.HVBrandFragment
import com.jaltetia.app.fragment.more.Morefragment
import com.jaltetia.app.fragment.scooter.ScooterBrandFragment
import com.jaltetia.app.model.request.SubscriptionStatusRequest
import com.jaltetia.app.model.response.ErrorResponse
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.mobile.b2brechargeforum.api.RequestInterface
import com.mobile.b2brechargeforum.prefrence.PrefManager
import com.mobile.b2brechargeforum.utils.AppUtilsCommon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Single activity whose screens are fragments; all tab changes go through the replaceFragment
 * extension below, and back navigation goes through onBackPressed.
 */
class MainActivity : BaseActivity() {
    /**
     * Assigned in onCreate before initCom runs, which reads the toolbar and navigation views from
     * it.
     */
    private lateinit var binding: ActivityHomeBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must follow setContentView, since initCom wires listeners onto views of the inflated
        // layout.
        initCom()
    }

    private fun initCom() {
        setSupportActionBar(binding.toolbar.toolbar)
        // The toolbar's navigation icon is routed through onBackPressed, so it pops a fragment
        // back-stack entry first when one exists.
        binding.toolbar.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // All three network steps are skipped when offline and are not retried later in this
        // class, so stored preferences keep whatever values they had.
        if (AppUtilsCommon.getInternetStatus(this)) {
            setDefaultAppInfo()
            getAppInfo()
            getSubscriptionStatus()
        }
        // The first tab is shown regardless of connectivity, outside the network check above; a
        // restored activity keeps the screen it had.
        if (supportFragmentManager.findFragmentById(R.id.container) == null)
            supportFragmentManager.replaceFragment(CarBrandFragment())
        // Returning true marks the tapped item as selected; each selection builds a new fragment
        // instance, so a tab's earlier state is not restored.
        binding.bottomNavigation.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home -> {
                    supportFragmentManager.replaceFragment(CarBrandFragment())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.vehicle -> {
                    supportFragmentManager.replaceFragment(HVBrandFragment())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.scooter -> {
                    supportFragmentManager.replaceFragment(ScooterBrandFragment())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.chargingstation -> {
                    supportFragmentManager.replaceFragment(EVStationFragment())
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.more -> {
                    supportFragmentManager.replaceFragment(Morefragment())
                    return@setOnNavigationItemSelectedListener true
                }
                else -> {
                    // An unknown item id returns false, which leaves the current selection and
                    // fragment unchanged.
                    return@setOnNavigationItemSelectedListener false
                }
            }
        }


    }

    /**
     * Declared as a member extension, so it can only be called inside MainActivity; replace
     * removes whatever fragment currently fills the container.
     */
    fun FragmentManager.replaceFragment(
        fragment: Fragment, addToBackStack: Boolean = false
    ) { val transaction = beginTransaction()
        transaction.replace(R.id.container, fragment)
        // Every call in this file uses the default false, so tab switches never add back-stack
        // entries and back from a tab leaves the activity.
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        // commit schedules the transaction on the main thread instead of running it immediately.
        transaction.commit()
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager

        // Entries exist only for transactions committed with addToBackStack; with none, the call
        // falls through to the default behaviour, which closes the activity.
        if (fragmentManager.backStackEntryCount > 0)
            fragmentManager.popBackStack()
        else
            super.onBackPressed()
    }

    /**
     * Overwrites the three keys on every online start, so a null field in the later server
     * response keeps these values rather than older fetched ones.
     */
    private fun setDefaultAppInfo() {
        PrefManager.saveString(
            this, "pref_about_us", "Example Roadside Group"
        )
        PrefManager.saveString(
            this, "pref_contact_us", "https://www.company.example/contact-us"
        )
        PrefManager.saveString(
            this, "pref_privacy_policy", "https://www.company.example/privacy-policy"
        )
    }

    private fun getAppInfo() {
        val apiService: RequestInterface = RetrofitClient.apiService

        // lifecycleScope cancels this coroutine when the activity is destroyed, so a late response
        // never writes preferences or shows toasts afterwards.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.getAppInfo()

                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {

                        val data = response.body()
                        // A successful response with an empty body saves nothing and shows no
                        // toast.
                        data?.let {
                            // A null field keeps the value already saved, such as the default
                            // written in setDefaultAppInfo.
                            PrefManager.saveString(
                                this@MainActivity,
                                "pref_about_us",
                                it.appInfo?.aboutUsContent ?: PrefManager.getString(this@MainActivity, "pref_about_us")
                            )
                            PrefManager.saveString(
                                this@MainActivity,
                                "pref_contact_us",
                                it.appInfo?.contactUsPageUrl ?: PrefManager.getString(this@MainActivity, "pref_contact_us")
                            )
                            PrefManager.saveString(
                                this@MainActivity,
                                "pref_privacy_policy",
                                it.appInfo?.privacyPolicyPageUrl ?: PrefManager.getString(this@MainActivity, "pref_privacy_policy")
                            )
                            // Set only after a non-null body has been stored, marking that server
                            // values were received at least once.
                            PrefManager.saveBoolean(
                                this@MainActivity, "pref_app_info", true
                            )
                        }

                    } else {
                        // A non-2xx status shows the generic server-error toast; stored values are
                        // left as they are.
                        AppUtilsCommon.showErrorToast(
                            this@MainActivity,
                            getString(R.string.error_server)
                        )
                    }
                }
            } catch (e: Exception) {

                // Network or parsing failures land here and show the same toast as an error
                // status.
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.showErrorToast(
                        this@MainActivity,
                        getString(R.string.error_server)
                    )
                }
            }
        }
    }

    /**
     * Unlike getAppInfo, runs in a standalone CoroutineScope rather than lifecycleScope, so the
     * request is not cancelled when the activity is destroyed.
     */
    private fun getSubscriptionStatus() {
        AppUtilsCommon.log("TAG1", "getSubscriptionStatus")
        val apiService: RequestInterface = RetrofitClient.apiService

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Sends the device identifier, stored user id, the platform text "android" and the
                // device name; the other four fields are sent as empty strings.
                val request = SubscriptionStatusRequest(
                    AppUtilsCommon.getImei(this@MainActivity),
                    PrefManager.getString(
                        this@MainActivity, "pref_user_id"
                    ),
                    "",
                    "",
                    "android",
                    AppUtilsCommon.getDeviceName(),
                    "",
                    ""
                )

                val gson = Gson()
                val jsonString = gson.toJson(request)

                // The request is converted to JSON only for this log line; Retrofit serialises the
                // request object separately.
                AppUtilsCommon.log("TAG1", "request  " + jsonString)


                val response = apiService.getSubscriptionStatus(request)

                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {

                        val data = response.body()

                        AppUtilsCommon.log(
                            "TAG1", "subscriptionStatus  " + data?.subscriptionStatus
                        )
                        AppUtilsCommon.log(
                            "TAG1", "baseProductId  " + data?.baseProductId
                        )
                        AppUtilsCommon.log(
                            "TAG1", "productId  " + data?.productId
                        )
                        AppUtilsCommon.log(
                            "TAG1", "isDeviceLimitReached  " + data?.isDeviceLimitReached
                        )

                        val gson = Gson()
                        val jsonString = gson.toJson(data)
                        AppUtilsCommon.log("TAG1", "response  " + jsonString)

                        // A status other than "success" (compared case-insensitively) leaves every
                        // preference unchanged and keeps the user on this screen.
                        if (data != null && data.status.equals(
                                "success", ignoreCase = true
                            )
                        ) {
                            // Calling toString on the value means a null subscription status would
                            // be stored as the text "null".
                            PrefManager.saveString(
                                this@MainActivity,
                                "pref_subscription_status",
                                data.subscriptionStatus.toString()
                            )

                            // For example, "active" with isDeviceLimitReached false keeps the user
                            // here and stores both product ids, while "Expired", or "Active" with
                            // the limit reached, goes to Subscribe2Activity; the && means the
                            // limit flag is read only for an active status, and if it is null
                            // there, the exception ends in the catch block's toast.
                            if (data.subscriptionStatus.equals(
                                    "Active", ignoreCase = true
                                ) && !data.isDeviceLimitReached!!
                            ) {
                                PrefManager.saveString(
                                    this@MainActivity,
                                    "pref_product_id",
                                    data.productId.toString()
                                )
                                PrefManager.saveString(
                                    this@MainActivity,
                                    "pref_base_product_id",
                                    data.baseProductId.toString()
                                )
                            } else {
                                startActivity(
                                    Intent(
                                        this@MainActivity, Subscribe2Activity::class.java
                                    )
                                )
                                // Finishing removes this activity from the task, so back from
                                // Subscribe2Activity does not return here.
                                finish()

                            }

                        }

                    } else {
                        // Handle error response
                        val errorBody = response.errorBody()?.string()
                        AppUtilsCommon.log("TAG1", "Error response: $errorBody")
                        AppUtilsCommon.log("TAG1", "Error code: ${response.code()}")
                        // If the error body is missing or can't be read into ErrorResponse, the
                        // exception thrown here goes to the catch below, which shows the generic
                        // server error instead.
                        val errorResponse = Gson().fromJson(
                            errorBody, ErrorResponse::class.java
                        )
                        AppUtilsCommon.showErrorToast(
                            this@MainActivity, errorResponse.message.toString()
                        )
                    }
                }
            } catch (e: Exception) {
                // Logged on the IO thread before switching to the main thread for the toast.
                AppUtilsCommon.log("TAG", "error=>  $e")
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.showErrorToast(
                        this@MainActivity,
                        getString(R.string.error_server)
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any progress dialog held by AppUtilsCommon as the activity is torn down.
        AppUtilsCommon.dismissProgressDialog()
    }

    /**
     * Sends the stored user id, the order id and the fixed arguments "true" and "1" to the
     * activeSubscription endpoint.
     */
    private fun activeSubscription(orderId: String) {
        val apiService: RequestInterface = RetrofitClient.apiService

        CoroutineScope(Dispatchers.IO).launch {
            try {


                val user_id = PrefManager.getString(
                    this@MainActivity,
                    "pref_user_id"
                )

                val response = apiService.activeSubscription(
                    user_id, "true", orderId, "1"
                )

                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {

                        val data = response.body()
                        // On success the body is only logged; no preference or screen changes.
                        AppUtilsCommon.log("TAG", "data  " + data)
                    } else {
                        AppUtilsCommon.showErrorToast(
                            this@MainActivity,
                            getString(R.string.error_server)
                        )
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    AppUtilsCommon.showErrorToast(
                        this@MainActivity,
                        getString(R.string.error_server)
                    )
                }
            }
        }
    }

    /**
     * Shows a rounded Material dialog built from DialogSuccessSubscriptionBinding; its local
     * binding shadows the activity's layout binding inside this method.
     */
    private fun successSubscriptionDialog() {
        val dialog = MaterialAlertDialogBuilder(
            this, R.style.RoundShapeTheme
        )

        val binding: DialogSuccessSubscriptionBinding =
            DialogSuccessSubscriptionBinding.inflate(layoutInflater)


        // Set the dialog view
        dialog.setView(binding.root)

        // The dialog is created before the close listener is attached, because that listener needs
        // the alertDialog reference in order to dismiss it.
        val alertDialog = dialog.create()


        binding.btnclose.setOnClickListener {
            alertDialog.dismiss()
        }



        alertDialog.show()
    }


}

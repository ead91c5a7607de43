/*
 * Shows the signed-in user's stored profile and offers sign-out and account deletion. initCom
 * fills the fields from preferences, enables the options menu and wires the delete card. Deletion
 * runs in this order: card click, confirmDeleteDialog, then deleteAccount. deleteAccount sends the
 * email field's text on an IO coroutine, then returns to the main thread to dismiss the progress
 * dialog and inspect the body. On success it clears the login flag and restarts MainActivity.
 */
package com.jaltetia.app.fragment.more

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.jaltetia.app.R
import com.jaltetia.app.activity.MainActivity
import com.jaltetia.app.api.RetrofitClient
import com.jaltetia.app.databinding.DialogDeleteAccountBinding
import com.jaltetia.app.databinding.FragmentProfileBinding
import com.jaltetia.app.model.request.DeleteRequest
import com.jaltetia.app.model.response.DeleteUserResponse
import com.jaltetia.app.model.response.LoginErrorResponse
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.mobile.b2brechargeforum.prefrence.PrefManager
import com.mobile.b2brechargeforum.utils.AppUtilsCommon
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

class ProfileFragment : Fragment() {


    private var _binding: FragmentProfileBinding? = null
    private val binding get() = _binding!!
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        _binding = FragmentProfileBinding.inflate(inflater, container, false)

        initCom()

        return binding.root
    }

    private fun initCom() {

        // Without this the fragment never receives onCreateOptionsMenu or onOptionsItemSelected,
        // so the sign-out item would not appear.
        setHasOptionsMenu(true)



        // The cast assumes the host is an AppCompatActivity and throws ClassCastException
        // otherwise.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_ios_new_24)
        requireActivity().title = getString(R.string.profile)

        // These fields show the values saved in preferences, not fresh server data.
        binding.etFirstName.setText(PrefManager.getString(requireContext(), "pref_firstname"))
        binding.etLastName.setText(PrefManager.getString(requireContext(), "pref_lastname"))
        binding.etEmail.setText(PrefManager.getString(requireContext(), "pref_email"))
        binding.etCompanyName.setText(PrefManager.getString(requireContext(), "pref_companyname"))
        binding.cardDeleteAccount.setOnClickListener {
            confirmDeleteDialog()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.profile_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_signout -> {
                // Sign-out wipes every stored preference, not just the login flag. It then starts
                // MainActivity and finishes the current activity so Back cannot return to this
                // profile.
                PrefManager.clearPreferences(requireContext())
                startActivity(Intent(requireContext(), MainActivity::class.java))
                requireActivity().finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }



    private fun confirmDeleteDialog() {
        val dialog =
            MaterialAlertDialogBuilder(requireContext(), R.style.RoundShapeTheme)

        // This local binding shadows the fragment's binding, so the buttons below belong to the
        // dialog layout.
        val binding = DialogDeleteAccountBinding.inflate(layoutInflater)
        dialog.setView(binding.root)
        val alertDialog: androidx.appcompat.app.AlertDialog = dialog.create()
        alertDialog.show()
        binding.btnDelete.setOnClickListener {
            // Dismissing first closes the confirmation before deleteAccount opens its progress
            // dialog.
            alertDialog.dismiss()
            deleteAccount()
        }
        binding.btnclose.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    private fun deleteAccount() {
        AppUtilsCommon.showProgressDialog(requireContext())

        val apiService = RetrofitClient.apiService

        // Scoping to viewLifecycleOwner cancels the request if the view is destroyed, and the Main
        // block then never runs.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

            try {
                // The email sent is the current text of etEmail, which may differ from the stored
                // "pref_email" if the field was changed.
                val response: Response<ResponseBody> = apiService.delete(
                    DeleteRequest(
                        binding.etEmail.text.toString()
                    )
                )
                withContext(Dispatchers.Main) {

                    AppUtilsCommon.dismissProgressDialog()
                    AppUtilsCommon.log("TAG", "url " + response.raw().request().url())

                    if (response.isSuccessful) {

                        // string() consumes the body, so it is read once and reused for both
                        // logging and parsing.
                        val data = response.body()?.string()
                        AppUtilsCommon.log("TAG", "datadata " + data)
                        // A successful response with a null body falls through with no message or
                        // navigation.
                        if (data != null) {
                            // This is a plain substring test on the whole body, so any reply text
                            // containing "error" anywhere is parsed as LoginErrorResponse.
                            if (data.contains("error")) {
                                val errorResponse = Gson().fromJson<LoginErrorResponse>(
                                    data,
                                    LoginErrorResponse::class.java
                                )
                                AppUtilsCommon.showErrorToast(
                                    requireContext(),
                                    errorResponse.error.toString()
                                )

                            } else {
                                val deleteRes = Gson().fromJson<DeleteUserResponse>(
                                    data,
                                    DeleteUserResponse::class.java
                                )
                                AppUtilsCommon.showErrorToast(
                                    requireContext(),
                                    deleteRes.message.toString()
                                )
                                // Only the login flag is cleared here. The other profile
                                // preferences stay, unlike sign-out, which clears them all.
                                PrefManager.saveBoolean(requireContext(), "pref_login", false)
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        MainActivity::class.java
                                    )
                                )
                                requireActivity().finish()
                            }
                        }
                    } else {
                        // This branch handles any non-2xx status, which shows the generic server
                        // error without reading the error body.
                        AppUtilsCommon.showErrorToast(
                            requireContext(),
                            getString(R.string.error_server)
                        )
                    }
                }

            } catch (e: Exception) {
                // This catches failures from the request, from JSON parsing inside the Main block,
                // and from the navigation steps, and reports each one as the same server error.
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

/*
 * Keeps at most one tracked progress dialog in a shared field: showing a new one dismisses the old
 * one first, and dismissing always clears the field. The no-internet and info dialogs both go
 * through showLayoutDialog, which wires the layout's own close button to dismiss. The three toast
 * helpers differ only in name; each shows a long toast.
 */
package com.mobile.b2brechargeforum.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jaltetia.app.R

/**
 * Helpers shared by every screen: logging, the connection check, validation, the progress
 * dialog, toasts, the info dialog and the device's identity.
 */
object AppUtilsCommon {
    /**
     * Shared across screens; it holds the dialog, and through it the context the dialog was shown
     * in, until it is dismissed.
     */
    private var progressDialog: Dialog? = null

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /**
     * False with no connected network, and then the user is told so.
     */
    @Suppress("DEPRECATION")
    fun getInternetStatus(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Uses the deprecated activeNetworkInfo; connected means some network is up, not that the
        // server can be reached.
        if (manager.activeNetworkInfo?.isConnected == true) return true
        // Inflated without a parent because the dialog supplies its own.
        showLayoutDialog(context, LayoutInflater.from(context).inflate(R.layout.dialog_nointernet, null), R.id.btnclose)
        return false
    }

    fun isValidEmail(email: String): Boolean =
        email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Only checks that the two entries are equal; two empty strings pass.
     */
    fun isValidPassword(password: String, confirmPassword: String): Boolean = password == confirmPassword

    fun showProgressDialog(context: Context) {
        dismissProgressDialog()
        progressDialog = showProgressDialogNew(context)
    }

    fun dismissProgressDialog() {
        // Any exception from dismiss is logged and swallowed, so callers can call this repeatedly
        // or after the screen has closed.
        try {
            progressDialog?.dismiss()
        } catch (e: Exception) {
            log("AppUtilsCommon", "dismiss: $e")
        }
        progressDialog = null
    }

    /**
     * Not cancelable by back or outside taps, so only code dismisses it. Called directly, the
     * dialog is not tracked in progressDialog.
     */
    fun showProgressDialogNew(context: Context): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_progress)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    fun showErrorToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    fun showInfoToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    fun showSuccessToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    fun showInfoDialog(context: Context, title: String, message: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_layout, null)
        view.findViewById<TextView>(R.id.titleTextView).text = title
        view.findViewById<TextView>(R.id.messageTextView).text = message
        showLayoutDialog(context, view, R.id.button)
    }

    /** Shows view in a dialog that its closeButton dismisses. */
    private fun showLayoutDialog(context: Context, view: View, closeButton: Int) {
        // Uses RoundShapeTheme; the view's own button, not a dialog button, closes it.
        val dialog = MaterialAlertDialogBuilder(context, R.style.RoundShapeTheme).setView(view).create()
        view.findViewById<Button>(closeButton).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Reads Settings.Secure.ANDROID_ID; a null value becomes an empty string.
     */
    @SuppressLint("HardwareIds")
    fun getImei(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The two Build fields joined by one space, such as "maker model".
     */
    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
}

/*
 * Wraps one private SharedPreferences file. Every write uses apply, so reads see the change at
 * once while the disk write happens in the background. clearPreferences wipes every key, including
 * the sign-in flag and user fields that other screens save here.
 */
package com.mobile.b2brechargeforum.prefrence

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, all kept in one preferences file.
 */
object PrefManager {
    private const val PREF_NAME = "jaltetia_prefs"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * An unset key reads as false.
     */
    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun saveBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    // An unset key reads as an empty string.
    fun getString(context: Context, key: String): String = prefs(context).getString(key, "") ?: ""

    fun saveString(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun clearPreferences(context: Context) {
        // Removes every key in the file, not only those this object wrote.
        prefs(context).edit().clear().apply()
    }
}

package com.jaltetia.app.utils

import android.content.Context
import android.util.Log
import java.io.File

/**
 * Keeps diagnostic lines in the log and in a file of the app's storage, so that they can be read
 * after a crash.
 */
object CrashLogger {
    private const val FILE_NAME = "crash_log.txt"

    fun logInfo(context: Context, tag: String, message: String) {
        Log.i(tag, message)
        File(context.filesDir, FILE_NAME).appendText("I/$tag: $message\n")
    }
}

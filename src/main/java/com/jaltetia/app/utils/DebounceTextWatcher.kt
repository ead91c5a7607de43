package com.jaltetia.app.utils

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Hands the text of editText on once typing has settled: each change restarts the delay. Text that
 * settles after editText has left its window belongs to a closed screen and is not handed on.
 */
class DebounceTextWatcher(
    private val editText: EditText,
    private val delayMillis: Long = 500L,
    private val onTextSettled: (String) -> Unit
) : TextWatcher {
    private val handler = Handler(Looper.getMainLooper())
    private val settled = Runnable { if (editText.isAttachedToWindow) onTextSettled(editText.text.toString()) }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        handler.removeCallbacks(settled)
        handler.postDelayed(settled, delayMillis)
    }
}

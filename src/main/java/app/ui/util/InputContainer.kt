package app.ui.util

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.children

/** A tap anywhere on an input's container focuses its field and opens the keyboard for it. */
fun View.setupInputContainer() {
    setOnClickListener {
        val field = (this as? ViewGroup)?.children?.firstOrNull { it is EditText } ?: return@setOnClickListener
        field.requestFocus()
        context.getSystemService(InputMethodManager::class.java)?.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
    }
}

/*
 * Clickable text span that runs the given callback each time it is clicked.
 */
package app.ui.util

import android.text.style.ClickableSpan
import android.view.View

class FaqLinkSpan(callback: () -> Unit) : ClickableSpan() {

    private val callback: () -> Unit = callback

    override fun onClick(v: View) {
        callback.invoke()
    }
}

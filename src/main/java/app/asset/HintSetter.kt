/*
 * Sets the EditText's hint only if the view survives and editTextCallbacks still maps it to this
 * setter.
 */
package app.asset

import android.widget.EditText
import java.lang.ref.WeakReference

internal class HintSetter(
    private val viewRef: WeakReference<EditText>
) : (String) -> Unit {

    override fun invoke(value: String) {
        val view = viewRef.get()
        if (view != null && this == editTextCallbacks[view]) {
            view.setHint(value)
        }
    }
}

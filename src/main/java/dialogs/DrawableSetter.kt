/*
 * Used as a callback, it sets the stored bitmap as the start-side compound drawable of the stored
 * text view and clears the top, end and bottom drawables.
 */
package dialogs

import android.graphics.drawable.BitmapDrawable
import com.sellerex.id.view.WidthAdjustingMultilineTextView

class DrawableSetter(val view: WidthAdjustingMultilineTextView, val drawable: BitmapDrawable) : (WidthAdjustingMultilineTextView) -> Unit {
    override fun invoke(target: WidthAdjustingMultilineTextView) {
        view.setCompoundDrawablesRelative(drawable, null, null, null)
    }
}

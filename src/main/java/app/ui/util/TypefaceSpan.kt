/*
 * A text span that puts its own typeface on the paint for both measuring and drawing. Bold or
 * italic that the old typeface had but the new one lacks is imitated on the paint.
 */
package app.ui.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(val typeface: Typeface): MetricAffectingSpan() {

    fun applyStyle(paint: Paint) {
        // A paint without a typeface counts as asking for no style.
        val oldStyle = paint.typeface?.style ?: 0
        // Styles the paint asks for but the typeface lacks are faked
        val fake = oldStyle and typeface.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            // The negative skew slants glyphs to the right, like italics.
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }

    override fun updateDrawState(drawState: TextPaint) {
        applyStyle(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyStyle(paint)
    }

}

/** The name callers also use. */
typealias CustomTypefaceSpan = TypefaceSpan

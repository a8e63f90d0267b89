/*
 * Shrinks the text size of a multi-line text view until it fits its lines without ellipsis, then
 * narrows the view to its widest line. setText records the first text size seen and restores it
 * before each new text, so shrinking always starts from full size. onMeasure may call the
 * superclass measure several times in one pass, once per size step.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import display.density
import text.isEllipsized
import text.maxLineWidth
import kotlin.math.ceil

class WidthAdjustingMultilineTextView : AppCompatTextView {
    /**
     * Null until the first setText; it is then the size that every later restore returns to.
     */
    private var originalTextSize : Float? = null

    constructor(context: Context, attrs: AttributeSet?) : this(
            context,
            attrs,
            android.R.attr.textViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // With unlimited width or a single line no shrinking is needed, so any earlier shrink is
        // undone.
        if (widthMode == View.MeasureSpec.UNSPECIFIED || lineCount <= 1) {
            val originalTextSize = originalTextSize
            if (originalTextSize != null && textSize != originalTextSize) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            // Shrink the text one pixel at a time until it fits in maxLines without being ellipsized.
            var targetTextSize = textSize
            // E.g. at density 2 a 48 px text steps 47, 46 and so on, stopping at 20 px even if it
            // still does not fit.
            val minTextSize = 10 * density
            while (targetTextSize > minTextSize && (lineCount > maxLines || layout?.isEllipsized() == true)) {
                targetTextSize--
                setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
        // E.g. with padding 8 + 8 and a widest line of 120.3, the new limit is 137, so wrapped
        // text leaves no unused space on the right.
        if (widthMode == View.MeasureSpec.AT_MOST && lineCount > 1) {
            val layout = layout
            if (layout != null) {
                // Narrow the view to the width of its widest line.
                super.onMeasure(
                        View.MeasureSpec.makeMeasureSpec(
                                compoundPaddingLeft + ceil(layout.maxLineWidth()).toInt() + compoundPaddingRight, View.MeasureSpec.AT_MOST),
                        heightMeasureSpec)
            }
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        if (originalTextSize == null) {
            originalTextSize = textSize
        }
        // Resets the size before the new text is laid out, so a short text is not left at a size
        // shrunk for a longer one.
        originalTextSize?.let {
            if (textSize != it) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
            }
        }
        super.setText(text, type)
    }
}

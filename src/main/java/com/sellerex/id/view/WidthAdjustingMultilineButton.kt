package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import display.Density
import kotlin.math.ceil
import text.maxLineWidth
import text.shouldShrinkText

/**
 * Button which shrinks its text size and width when the text spans multiple lines.
 */
class WidthAdjustingMultilineButton : AppCompatButton {

    // Variables

    private var savedTextSize: Float? = null

    // Functions

    /**
     * Secondary constructor used by the layout inflater.
     * @param context Context for accessing resources
     * @param attrs AttributeSet for reading the parameters
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        androidx.appcompat.R.attr.buttonStyle
    )

    /**
     * Primary constructor.
     *
     * @param context Context for accessing resources
     * @param attrs AttributeSet for reading the parameters
     * @param defStyleAttr Default style for the constructor
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val hWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        // Under UNSPECIFIED the text can take any width, so no shrinking is attempted.
        if (hWidthMode != MeasureSpec.UNSPECIFIED && lineCount > 1) {
            // Reduce font size while the layout asks for it, until the text fits into one line or
            // the font size has been reduced too much
            var textSize = textSize
            // Density.scale 2 gives a 20 px floor and 2 px steps.
            val minTextSize = 10 * Density.scale
            val reduction = 1 * Density.scale

            while (textSize > minTextSize && lineCount > 1) {
                val currentLayout = layout
                // Stops as soon as there is no layout or it no longer asks to shrink.
                if (currentLayout == null || !currentLayout.shouldShrinkText()) break
                textSize -= reduction
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                // Re-measuring after each step keeps lineCount and layout current for the next
                // check.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }

        // With an AT_MOST width, shrink the width to the widest line of the text
        if (hWidthMode == MeasureSpec.AT_MOST && lineCount > 1) {
            layout?.let { layout ->
                val trialWidth = compoundPaddingLeft + ceil(layout.maxLineWidth()).toInt()
                val trialMeasure = MeasureSpec.makeMeasureSpec(
                    trialWidth + compoundPaddingRight,
                    MeasureSpec.AT_MOST
                )

                super.onMeasure(trialMeasure, heightMeasureSpec)
            }
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        // Each new text starts from the first recorded size, undoing shrinking done for the
        // previous text.
        savedTextSize?.also { savedTextSize ->
            setTextSize(TypedValue.COMPLEX_UNIT_PX, savedTextSize)
        }
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        // Only the first size is kept. Later shrinking steps leave it unchanged.
        if (null == savedTextSize) {
            savedTextSize = textSize
        }
    }
}

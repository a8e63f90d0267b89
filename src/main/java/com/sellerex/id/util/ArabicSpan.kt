package com.sellerex.id.util

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Marks a run of Arabic text. Letter spacing would pull its joined letters apart, so the span clears it. */
class ArabicSpan : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.letterSpacing = 0f
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.letterSpacing = 0f
    }
}

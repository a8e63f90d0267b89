package com.google.android.play.core.assetpacks

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.appcompat.widget.addDropShadow
import app.backdrop.ShadowShapeCache.Edge
import display.Density

/** Card rows of a list (an app helper the obfuscator placed here). */
object CardRows {
    /**
     * Lays out one row of a card list: a row that starts a card ([roundTop]) or ends it
     * ([roundBottom]) gets rounded corners and a shadow on that edge, rows inside a card only on
     * the sides; the paddings are set at the start and end.
     */
    @JvmStatic fun d(view: View, roundTop: Boolean, roundBottom: Boolean, paddingStart: Int, paddingEnd: Int) {
        val radius = 12 * Density.density
        val top = if (roundTop) radius else 0f
        val bottom = if (roundBottom) radius else 0f
        (view.background?.mutate() as? GradientDrawable)?.cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        view.addDropShadow(cornerRadius = radius, shape = when {
            roundTop && roundBottom -> Edge.FULL
            roundTop -> Edge.TOP
            roundBottom -> Edge.BOTTOM
            else -> Edge.MIDDLE
        })
        view.setPaddingRelative(paddingStart, view.paddingTop, paddingEnd, view.paddingBottom)
    }
}

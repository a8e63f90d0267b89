/*
 * Sizes a fast-scroll thumb in proportion to how much of a RecyclerView's content is visible. The
 * visible share of the list is scaled to the FastScroll's height, with a floor of 30 density
 * units.
 */
package com.sellerex.id.view

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import display.density
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class FastScrollThumbUpdater(val recyclerView: RecyclerView, val fastScroll: FastScroll) : Runnable {
    override fun run() {
        val scrollRange = recyclerView.computeVerticalScrollRange()
        val viewHeight = recyclerView.height
        // E.g. view height 1000 and range 4000 give a 250 share; with a FastScroll 800 high the
        // thumb is 200.
        val viewThumbSize = if (scrollRange == 0) viewHeight else min(viewHeight, viewHeight*viewHeight / scrollRange)
        val thumbSize = max(if (viewHeight == 0) 0 else fastScroll.height * viewThumbSize / viewHeight, (30 * density).roundToInt())
        val thumbView = fastScroll.findViewById<ImageView>(R.id.fastscroll_thumb)
        val lp = fastScroll.findViewById<ImageView>(R.id.fastscroll_thumb).layoutParams
        lp.height = thumbSize
        thumbView.layoutParams = lp
    }
}

/*
 * Lays out a centred horizontal row of square ImageViews, one per pass, all showing the same image
 * key. updatePasses shows min(count, the number of squares that fit the content width). When more
 * views are needed, it appends them and forces a measure and layout at the current size.
 * Otherwise, it removes the surplus from the end. It reruns on each size change and whenever count
 * or spacing changes.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import app.asset.setImageKey
import app.ui.util.marginLayoutParams
import kotlin.math.min

class PassesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Existing views are updated immediately, and views created later pick up the key when they
     * are added. Setting null leaves the current images in place.
     */
    var srcKey: String? = null
        set(value) {
            if (field != value) {
                field = value

                if(value != null) {
                    imageViews.forEach {
                        it.setImageKey(value, true)
                    }
                }
            }
        }

    var count: Int = 0
        set(value) {
            if (field != value) {
                field = value
                updatePasses()
            }
        }


    var spacing: Int = 0
        set(value) {
            if (field != value) {
                field = value
                updatePasses()
            }
        }

    /**
     * This is rebuilt on each access as a fresh list of the ImageView children, in child order.
     */
    val imageViews: ArrayList<ImageView>
        get() {
            return (0 until childCount).mapNotNull { getChildAt(it) }.mapNotNullTo(ArrayList()) { it as? ImageView }
        }

    fun updatePasses() {
        val height = this.height - paddingTop - paddingBottom
        val width = this.width - paddingLeft - paddingRight
        // Each square takes height + spacing, except that the last one needs no trailing spacing.
        // For example, width 220, height 50 and spacing 10 give 230 / 60 = 3. Three squares use
        // 3×50 + 2×10 = 170, while four would need 230. Before the view has a size, the result is
        // 0.
        val csize = if (height > 0 && width > 0) {
            (width + spacing) / (height + spacing)
        } else 0

        val passCount = min(count, csize)
        val imageViews = imageViews
        if (imageViews.size < passCount) {
            // Existing views are treated as not last, because new views are appended after them.
            imageViews.forEachIndexed { index, imageView ->
                applyMargins(imageView, index == 0, false)
            }
            ((imageViews.size)..(passCount - 1)).forEach { index ->
                val item = ImageView(context)
                item.layoutParams = LinearLayout.LayoutParams(height, height)
                applyMargins(item, index == 0, index == passCount - 1)
                item.scaleType = ImageView.ScaleType.FIT_CENTER
                addView(item)

                srcKey?.let {
                    item.setImageKey(it, true)
                }
            }

            // Re-measures at the current measured size and lays out at the current position, so
            // the newly added children are placed right away.
            measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
            )

            layout(left, top, right, bottom)
        } else {

            // Views past passCount, if any, are removed from the end; the rest are sized again.
            imageViews.drop(passCount).forEach {
                removeView(it)
            }
            imageViews.take(passCount).forEachIndexed { index, it ->
                applyMargins(it, index == 0, index == passCount - 1)
            }

        }
    }

    fun applyMargins(view: ImageView, isFirst: Boolean, isLast: Boolean) {
        view.marginLayoutParams?.let {
            // Each square's side is the content height.
            it.width = this.height - paddingTop - paddingBottom
            it.height = it.width
            // Spacing is split as half on each inner side, so neighbours end up one spacing apart.
            // Odd values lose a pixel to integer division, for example 7 gives 3 + 3.
            if (!isFirst)
                it.leftMargin = spacing / 2
            if (!isLast)
                it.rightMargin = spacing / 2
            view.layoutParams = it
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        updatePasses()
    }

    init {
        setGravity(Gravity.CENTER)
        orientation = HORIZONTAL
    }
}

/*
 * A View that draws one drawable sliding along a track, with its position and opacity driven by
 * `progress`. The constructor reads the drawable and the orientation from XML attributes. Each
 * size change centres the drawable across the track through layoutIndicator. Each progress change
 * or RTL flip moves it only along the track, passing Int.MIN_VALUE so the cross-axis bounds
 * already set are kept. onDraw draws the drawable shifted by the left and top padding, so all
 * bounds are relative to the content area.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.sellerex.id.R

class FlowPhaseIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var indicator: Drawable? = null
    private var orientation: Int = HORIZONTAL
    private var isRtl: Boolean = false

    /**
     * Unhooks the old drawable's callback and hooks the new one, so the new drawable's
     * invalidateSelf reaches this view. needUpdate is true only when a different drawable replaces
     * an existing one. requestLayout runs only if that replacement changes the intrinsic size. On
     * the first call from init, nothing is laid out yet; onSizeChanged places the drawable later.
     */
    private fun setIndicator(newIndicator: Drawable?) {
        var needUpdate = false
        if (indicator != null && indicator !== newIndicator) {
            indicator!!.callback = null
            needUpdate = true
        }
        if (newIndicator != null) {
            newIndicator.callback = this
            if (canResolveLayoutDirection()) {
                newIndicator.layoutDirection = layoutDirection
            }
            if (indicator != null && needUpdate) {
                if (newIndicator.intrinsicWidth != indicator!!.intrinsicWidth ||
                    newIndicator.intrinsicHeight != indicator!!.intrinsicHeight
                ) {
                    requestLayout()
                }
            }
        }
        indicator = newIndicator
        invalidate()
        if (needUpdate) {
            // Before the first layout, width and height are 0, so the bounds are provisional until
            // onSizeChanged runs.
            layoutIndicator(width, height)
            if (newIndicator != null && newIndicator.isStateful) {
                newIndicator.state = drawableState
            }
        }
    }

    /**
     * The View only accepts invalidations and animation scheduling from drawables that this method
     * confirms.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return who === indicator || super.verifyDrawable(who)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val indicator = indicator
        if (indicator != null) {
            if (indicator.isStateful) {
                // setState returns true only when the appearance changed, so the view redraws only
                // then.
                if (indicator.setState(drawableState)) {
                    invalidateDrawable(indicator)
                }
            }
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        indicator?.jumpToCurrentState()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val indicator = indicator
        if (indicator != null) {
            val saveCount = canvas.save()
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
            indicator.draw(canvas)
            canvas.restoreToCount(saveCount)
        }
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val indicator = indicator
        var dw = 0
        // Width starts at 0, so the content width comes from padding alone. Height is the
        // drawable's intrinsic height, or 0 without a drawable.
        var dh = indicator?.intrinsicHeight ?: 0
        dw += paddingLeft + paddingRight
        dh += paddingTop + paddingBottom
        // resolveSizeAndState fits the wanted size into the parent's spec, for example capping it
        // at an AT_MOST limit.
        val measuredWidth = resolveSizeAndState(dw, widthMeasureSpec, 0)
        val measuredHeight = resolveSizeAndState(dh, heightMeasureSpec, 0)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        // Reads the view's resolved layoutDirection rather than the parameter, and returns early
        // when the direction is unchanged.
        val isRtl = this.layoutDirection == LAYOUT_DIRECTION_RTL
        if (this.isRtl == isRtl) {
            return
        }
        this.isRtl = isRtl
        indicator?.let {
            if (orientation == VERTICAL) {
                // Int.MIN_VALUE tells the layout helpers to keep the current cross-axis bounds and
                // only recompute the position along the track.
                layoutIndicatorVertical(height, it, Int.MIN_VALUE)
            } else {
                layoutIndicatorHorizontal(width, it, Int.MIN_VALUE)
            }
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        layoutIndicator(w, h)
    }

    fun layoutIndicator(columnWidth: Int, columnHeight: Int) {
        if (orientation == VERTICAL) {
            val indicatorWidth = indicator?.intrinsicWidth ?: 0
            // Centres the drawable in the content width. For example, width 100, padding 10 + 10
            // and drawable width 20 give left = 30 in padded coordinates.
            val indicatorLeft = (columnWidth - paddingLeft - paddingRight - indicatorWidth) / 2
            indicator?.let { layoutIndicatorVertical(columnHeight, it, indicatorLeft) }
        } else {
            val indicatorHeight = indicator?.intrinsicHeight ?: 0
            val indicatorTop = (columnHeight - paddingTop - paddingBottom - indicatorHeight) / 2
            indicator?.let { layoutIndicatorHorizontal(columnWidth, it, indicatorTop) }
        }
    }

    fun layoutIndicatorHorizontal(columnWidth: Int, indicator: Drawable, indicatorTop: Int) {
        val availableWidth = columnWidth - paddingLeft - paddingRight
        val indicatorWidth = indicator.intrinsicWidth
        val indicatorHeight = indicator.intrinsicHeight
        val availableX = availableWidth - indicatorWidth

        val a = progress.coerceIn(0f, 1f)

        // Maps the clamped progress onto the free space and rounds it. In RTL the mapping is
        // mirrored, so progress 0 sits at the right end. For example, width 200 with no padding
        // and a drawable width of 40 give availableX 160. At a = 0.25, n is 40 in LTR and 120 in
        // RTL.
        val n = (availableX * (if (layoutDirection == LAYOUT_DIRECTION_RTL) 1 - a else a) + 0.5f).toInt()
        val top: Int
        val bottom: Int
        if (indicatorTop == Int.MIN_VALUE) {
            val r = indicator.bounds
            top = r.top
            bottom = r.bottom
        } else {
            top = indicatorTop
            bottom = top + indicatorHeight
        }
        val left = n
        val right = n + indicatorWidth
        indicator.setBounds(left, top, right, bottom)
    }

    fun layoutIndicatorVertical(columnHeight: Int, indicator: Drawable, indicatorLeft: Int) {
        val availableHeight = columnHeight - paddingTop - paddingBottom
        val indicatorWidth = indicator.intrinsicWidth
        val indicatorHeight = indicator.intrinsicHeight
        val availableY = availableHeight - indicatorHeight
        val a = progress.coerceIn(0f, 1f)
        // Vertical placement is never mirrored: progress 0 is always at the top.
        val n = (a * availableY + 0.5f).toInt()
        val left: Int
        val right: Int
        if (indicatorLeft == Int.MIN_VALUE) {
            val r = indicator.bounds
            left = r.left
            right = r.right
        } else {
            left = indicatorLeft
            right = left + indicatorWidth
        }
        val top = n
        val bottom = n + indicatorHeight
        indicator.setBounds(left, top, right, bottom)
    }

    /**
     * Stores the raw value, which may lie outside 0..1. Position uses a clamped copy, while alpha
     * uses the raw value.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            indicator?.let { drawable ->
                // Fully visible within 0..1, fading out between 0 and -0.5
                drawable.alpha = when {
                    value in 0f..1f -> 0xff
                    value in -0.5f..0f -> {
                        // Alpha is 255 × (1 + 2 × value). For example, −0.25 gives 127 and −0.5
                        // gives 0. At exactly 0 the first branch wins and gives 255. Values above
                        // 1 or below −0.5 give alpha 0.
                        val z = 1f - -2f * value
                        (0xff * z).toInt()
                    }
                    else -> 0x0
                }
                if (orientation == VERTICAL) {
                    layoutIndicatorVertical(height, drawable, Int.MIN_VALUE)
                } else {
                    layoutIndicatorHorizontal(width, drawable, Int.MIN_VALUE)
                }
                invalidate()
            }
        }

    /**
     * The values match the horizontal = 0 and vertical = 1 values of the android:orientation
     * attribute.
     */
    private companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    init {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.FlowPhaseIndicator, defStyleAttr, 0)
        try {
            // The setIndicator call runs before orientation is read. It does no layout at this
            // point, so that order does not affect placement.
            setIndicator(a.getDrawable(R.styleable.FlowPhaseIndicator_indicator))
            orientation = a.getInteger(R.styleable.FlowPhaseIndicator_android_orientation, HORIZONTAL)
        } finally {
            a.recycle()
        }
        // Seeds the cached direction, so onRtlPropertiesChanged re-places the drawable only on an
        // actual change.
        isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
    }
}

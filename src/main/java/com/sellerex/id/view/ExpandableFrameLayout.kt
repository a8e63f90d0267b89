package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A FrameLayout that shows its content at a height between 0 (collapsed) and the content's full height (expanded). */
class ExpandableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class State { COLLAPSED, COLLAPSING, EXPANDING, EXPANDED }

    /** Called with the progress (0 collapsed, 1 expanded) and the state at each step of a change. */
    var onStateChangeListener: ((Float, State) -> Unit)? = null

    private var progress = 0f
    private var target = 0f
    private var animator: ValueAnimator? = null

    /** Whether the layout is expanded or expanding. */
    val isExpanded: Boolean
        get() = target == 1f

    fun setExpanded(expanded: Boolean, animate: Boolean) {
        target = if (expanded) 1f else 0f
        animator?.cancel()
        if (!animate) {
            update(target, if (expanded) State.EXPANDED else State.COLLAPSED)
            return
        }
        val moving = if (expanded) State.EXPANDING else State.COLLAPSING
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 300L
            addUpdateListener {
                val value = it.animatedValue as Float
                update(value, if (value == target) (if (expanded) State.EXPANDED else State.COLLAPSED) else moving)
            }
            start()
        }
    }

    private fun update(value: Float, state: State) {
        progress = value
        requestLayout()
        onStateChangeListener?.invoke(value, state)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        setMeasuredDimension(measuredWidth, Math.round(measuredHeight * progress))
    }
}

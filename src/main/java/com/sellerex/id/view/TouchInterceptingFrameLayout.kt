/*
 * Lets a caller-supplied lambda claim touch events before the children get them. When the lambda
 * returns true the layout intercepts the event; otherwise FrameLayout's default interception
 * decides.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * FrameLayout extension that intercepts all touches by a provided lambda function.
 */
internal class TouchInterceptingFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Properties

    var touchInterceptor: ((TouchInterceptingFrameLayout, MotionEvent) -> Boolean)? = null

    // Functions

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        touchInterceptor?.also { touchInterceptor ->
            if (touchInterceptor(this, ev)) {
                return true
            }
        }
        // This is reached when no lambda is set or when the lambda returns false.
        return super.onInterceptTouchEvent(ev)
    }
}

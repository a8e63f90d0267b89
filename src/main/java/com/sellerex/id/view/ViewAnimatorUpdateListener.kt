/*
 * Requests a new layout of the ViewAnimator on every frame of the animation.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator

internal class ViewAnimatorUpdateListener(private val viewAnimator: ViewAnimator) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        viewAnimator.requestLayout()
    }
}

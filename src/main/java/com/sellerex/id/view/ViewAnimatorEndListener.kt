/*
 * Requests a new layout of the ViewAnimator when its animation ends, including an end that follows
 * a cancel.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class ViewAnimatorEndListener(private val viewAnimator: ViewAnimator) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator?) { }
    override fun onAnimationEnd(animation: Animator) {
        viewAnimator.requestLayout()
    }
}

/*
 * Drives a CheckmarkDrawable's partial drawing from an animator's Float value, defaulting to fully
 * drawn.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator

class CheckmarkProgressListener(private val drawable: CheckmarkDrawable) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        drawable.setProgress(animation.animatedValue as? Float ?: 1.0f)
        drawable.invalidateSelf()
    }
}

/*
 * Keeps a CheckmarkDrawable's animated alpha in step with a running animator, repainting it on
 * each frame.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator

/**
 * A value that is not an Int falls back to fully opaque.
 */
class CheckmarkAlphaListener(private val drawable: CheckmarkDrawable) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        drawable.animatedAlpha = animation.animatedValue as? Int ?: 255
        drawable.updatePaintColor()
        drawable.invalidateSelf()
    }
}

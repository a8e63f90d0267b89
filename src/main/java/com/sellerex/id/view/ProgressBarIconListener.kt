/*
 * Shows each animated frame's Drawable in a progress bar icon's image, falling back to the
 * placeholder for non-Drawable values.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable

internal class ProgressBarIconListener(private val placeholder: Drawable, private val icon: ProgressBarIcon) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        icon.image.setImageDrawable(animation.animatedValue as? Drawable ?: placeholder)
    }
}

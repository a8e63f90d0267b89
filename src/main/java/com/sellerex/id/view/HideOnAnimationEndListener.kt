/*
 * Hides a view once its animation finishes, unless that animation was cancelled first. The flag is
 * never reset, so after one cancel the view is never hidden.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideOnAnimationEndListener(private val view: View) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator?) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!cancelled) {
            view.visibility = View.GONE
        }
    }
}

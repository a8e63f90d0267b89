/*
 * Springs the target view's scale back to 1 on both axes, running separate X and Y animations with
 * identical spring settings.
 */
package app.ui.util

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

internal class SpringAnimationRunnable(private val target: AfterLayoutListener) : Runnable {
    override fun run() {
        SpringAnimation(target.view, DynamicAnimation.SCALE_X, 1f).run {
            // A damping ratio of 0.5 lets the scale overshoot before settling.
            spring.dampingRatio = 0.5f
            spring.stiffness = 500f
            start()
        }
        SpringAnimation(target.view, DynamicAnimation.SCALE_Y, 1f).run {
            spring.dampingRatio = 0.5f
            spring.stiffness = 500f
            start()
        }
    }
}

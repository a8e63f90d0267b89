package app.ui.util

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

internal class SpringAnimationRunnable(private val target: SpringTarget) : Runnable {
    override fun run() {
        // Both springs on the same view use identical parameters and start together.
        SpringAnimation(target.view, DynamicAnimation.k).run {
            spring.a(0.5f)
            spring.b(500f)
            c()
        }
        SpringAnimation(target.view, DynamicAnimation.l).run {
            spring.a(0.5f)
            spring.b(500f)
            c()
        }
    }
}

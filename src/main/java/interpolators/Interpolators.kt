package interpolators

import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * Each PathInterpolator is a cubic Bezier with control points (x1, y1, x2, y2) between fixed ends
 * (0,0) and (1,1). A y above 1 overshoots the end value.
 */
object Interpolators
{
    @JvmField
    val EASE_IN = PathInterpolator(0.8f, 0.0f, 1.0f, 1.0f)

    /**
     * Acceleration/deceleration interpolator with EASE_IN/EASE_OUT path.
     */
    @JvmField
    val EASE_IN_OUT = PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f)

    @JvmField
    val STRONG_EASE_IN_OUT = PathInterpolator(0.7f, 0.0f, 0.3f, 1.0f)

    @JvmField
    val EASE_OUT = PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)

    @JvmField
    val SOFT_EASE_OUT = PathInterpolator(0.6f, 0.62f, 0.0f, 1.0f)

    // Control point (0,1) makes the curve leave the start vertically, so most of the motion
    // happens at once.
    @JvmField
    val STRONG_EASE_OUT = PathInterpolator(0.0f, 1.0f, 0.0f, 1.0f)

    /**
     * Overshoots far past the end value before settling.
     */
    @JvmField
    val STRONG_OVERSHOOT = PathInterpolator(0.6f, 3.5f, 0.55f, 1.0f)

    /**
     * Overshoots past the end value before settling.
     */
    @JvmField
    val OVERSHOOT = PathInterpolator(0.6f, 1.7f, 0.55f, 1.0f)

    /**
     * Linear interpolation.
     */
    @JvmField
    val LINEAR = LinearInterpolator()

    @JvmField
    val DECELERATE = DecelerateInterpolator()

    @JvmField
    val ANTICIPATE = AnticipateInterpolator()

    @JvmField
    val ANTICIPATE_OVERSHOOT = AnticipateOvershootInterpolator()

    @JvmField
    val FAST_OUT_SLOW_IN = FastOutSlowInInterpolator()

    @JvmField
    val LINEAR_OUT = LinearOutSlowInInterpolator()

    /**
     * The plain path curve, read by the progress icon's squash and stretch: EASE_IN_OUT.
     */
    @JvmField
    val pathInterpolator = EASE_IN_OUT
}

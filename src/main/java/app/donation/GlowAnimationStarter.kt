/*
 * Fades the two glow images of a DonationReceivedDialog from transparent to 40% opacity over 300
 * ms on a decelerating curve; as a Runnable it can be posted to run later.
 */
package app.donation

import android.animation.ValueAnimator
import android.widget.ImageView
import com.sellerex.id.R
import interpolators.Interpolators

class GlowAnimationStarter(private val target : DonationReceivedDialog) : java.lang.Runnable {

    override fun run() {
        val valueAnimator = ValueAnimator.ofFloat(0f, 0.4f)
        valueAnimator.duration = 300L
        valueAnimator.interpolator = Interpolators.DECELERATE
        valueAnimator.addUpdateListener(object: ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation : ValueAnimator) {
                // Views are looked up on every frame and skipped when absent, so a missing glow
                // image does not throw.
                target.findViewById<ImageView>(R.id.glow_one)?.alpha = animation.animatedValue as Float
                target.findViewById<ImageView>(R.id.glow_two)?.alpha = animation.animatedValue as Float
            }
        })
        valueAnimator.start()
    }
}

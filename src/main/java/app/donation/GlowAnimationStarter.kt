package app.donation

import android.animation.ValueAnimator
import android.widget.ImageView
import com.sellerex.id.R
import interpolators.Interpolators

/**
 * Fade the dialog's two glow images in to 0.4 alpha. A missing image is skipped.
 */
class GlowAnimationStarter(private val target : DonationReceivedDialog.DelayedStartAction) : java.lang.Runnable {

    override fun run() {
        val valueAnimator = ValueAnimator.ofFloat(0f, 0.4f)
        valueAnimator.duration = 300L
        valueAnimator.interpolator = Interpolators.DECELERATE
        valueAnimator.addUpdateListener(object: ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation : ValueAnimator) {
                target.dialog.findViewById<ImageView>(R.id.glow_one)?.alpha = animation.animatedValue as Float
                target.dialog.findViewById<ImageView>(R.id.glow_two)?.alpha = animation.animatedValue as Float
            }
        })
        valueAnimator.start()
    }
}

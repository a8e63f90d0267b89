package dialogs

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.android.billingclient.api.a0_2
import com.sellerex.id.R

class HeadWidthUpdater(
    val animator: ValueAnimator,
    val startWidth: Int,
    val owner: PanelAnimationLauncher
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Uses the captured animator's fraction: start 100, headWidth 300, fraction 0.5 gives 200.
     * Skipped while headWidth is null.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val mainActivity = owner.activity
        mainActivity.headWidth?.toInt()?.let { headWidth ->
            mainActivity.findViewById<FrameLayout>(R.id.head).layoutParams.width =
                a0_2.h(startWidth + (headWidth - startWidth) * animator.animatedFraction)
            mainActivity.findViewById<FrameLayout>(R.id.head).requestLayout()
        }
    }
}

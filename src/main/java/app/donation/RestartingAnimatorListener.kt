/*
 * Restarts the given AnimatorSet whenever the observed animation ends uncancelled, first clearing
 * its start delay so restarts begin at once.
 */
package app.donation

import android.animation.AnimatorSet

class RestartingAnimatorListener(private val animatorSet : AnimatorSet) : android.animation.Animator.AnimatorListener {

    /**
     * Never reset, so one cancel stops all later restarts.
     */
    private var cancelled = false

    override fun onAnimationCancel(animation : android.animation.Animator?) {
        cancelled = true
    }

    override fun onAnimationEnd(animation : android.animation.Animator?) {
        animatorSet.startDelay = 0
        if (!cancelled) {
            animatorSet.start()
        }
    }

    override fun onAnimationRepeat(animation : android.animation.Animator?) {}

    override fun onAnimationStart(animation : android.animation.Animator?) {}
}

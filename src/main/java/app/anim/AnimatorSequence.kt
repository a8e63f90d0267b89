package app.anim

import android.animation.Animator
import android.animation.AnimatorSet
import app.donation.RestartingAnimatorListener

/**
 * Plays the animators one after another, the first run after delay ms, and starts the sequence
 * again each time it ends until it is cancelled.
 */
fun AnimatorSet.startAnimatorSequence(animators: List<Animator>, delay: Long) {
    playSequentially(animators)
    startDelay = delay
    addListener(RestartingAnimatorListener(this))
    start()
}

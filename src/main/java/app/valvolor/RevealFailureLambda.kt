/*
 * Completes the transition job on failure and ignores the exception, leaving the content job
 * untouched.
 */
package app.valvolor

internal object RevealFailureLambda : (GameRevealTransition, Exception) -> Unit {
    override fun invoke(transition: GameRevealTransition, it: Exception) {
        transition.transitionJob.complete(Unit)
    }
}

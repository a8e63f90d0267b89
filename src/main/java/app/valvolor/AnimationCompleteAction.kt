/*
 * Completes the splash view's animationComplete deferred with Unit when it is invoked.
 */
package app.valvolor

internal class AnimationCompleteAction(
        private val revealView: SplashView
): () -> Unit {
    override fun invoke() {
        revealView.animationComplete.complete(Unit)
    }
}

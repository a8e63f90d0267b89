/*
 * Fails the splash view's animationComplete deferred with the received value, which must be an
 * Exception.
 */
package app.valvolor

internal class RevealErrorHandler(
        private val revealView: SplashView
): (Any?) -> Unit {

    override fun invoke(it: Any?) {
        (it as Exception).message
        revealView.animationComplete.completeExceptionally(it)
    }
}

/*
 * Completes the splash view's videoReady deferred when it is invoked.
 */
package app.valvolor

internal class VideoReadyAction(private val revealView: SplashView): () -> Unit {
    override fun invoke() {
        revealView.videoReady.complete(Unit)
    }
}

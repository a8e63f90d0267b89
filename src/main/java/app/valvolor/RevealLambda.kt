/*
 * Finishes a reveal by restoring the fragment's image alpha if it is still referenced, queuing
 * removal of the splash container and completing the content job.
 */
package app.valvolor

import com.sellerex.id.ui.game.GameFragment
import java.lang.ref.WeakReference

internal class RevealLambda(val fragmentRef: WeakReference<GameFragment?>, val container: SplashView) : (GameRevealTransition) -> Unit {
    override fun invoke(transition: GameRevealTransition) {
        fragmentRef.get()?.imageAlpha = 1.0f
        container.post(RevealRunnable(this))
        transition.contentJob.complete(Unit)
    }
}

/*
 * Handles a playback error during the reveal. It releases the player, logs a warning, restores the
 * fragment's image alpha and queues removal of the splash view. It also completes both transition
 * jobs so that waiters resume.
 */
package app.valvolor

import android.media.MediaPlayer
import analytics.Analytics
import app.ui.util.ViewExtensions
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.game.GameFragment
import java.lang.ref.WeakReference

internal class RevealErrorListener(
        val owner: GameRevealTransition, val player: MediaPlayer, content: String,
        val fragmentRef: WeakReference<GameFragment?>, val container: SplashView
) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        player.release()
        Analytics.logEvent(SupercellId.getSharedServices().logger, "Warning", "new_game_reveal_transition")
        fragmentRef.get()?.imageAlpha = 1.0f
        container.post({ ViewExtensions.removeFromParent(container) })
        owner.transitionJob.complete(Unit)
        owner.contentJob.complete(Unit)
        // Returning true marks the error as handled, so the player does not go on to its
        // completion callback.
        return true
    }
}

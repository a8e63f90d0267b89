/*
 * Releases the media player, restores the game fragment's image alpha to 1 if the fragment still
 * exists, and posts a LayoutRunnable to run on the splash view's UI thread.
 */
package app.valvolor

import android.media.MediaPlayer
import com.sellerex.id.ui.game.GameFragment
import java.lang.ref.WeakReference

internal class VideoReleaseAction(
    private val player: MediaPlayer,
    private val fragmentRef: WeakReference<GameFragment?>,
    internal val revealView: SplashView
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        player.release()
        fragmentRef.get()?.imageAlpha = 1f
        revealView.post(LayoutRunnable(this))
    }
}

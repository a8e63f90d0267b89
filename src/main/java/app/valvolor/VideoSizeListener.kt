/*
 * Keeps the splash renderer's video aspect ratio in step with the size the player reports, and
 * calls updateLayout only when the ratio actually changes.
 */
package app.valvolor

import android.media.MediaPlayer

internal class VideoSizeListener(
        private val revealView: SplashView): MediaPlayer.OnVideoSizeChangedListener {
    override fun onVideoSizeChanged(mediaPlayer: MediaPlayer, width: Int, height: Int) {
        with(revealView.renderer) {
            // A zero width or height falls back to 1. For example, 1920 by 1080 gives about 1.78.
            val aspect = if (width > 0 && height > 0) width.toFloat() / height else 1f
            if (aspect != videoAspect) {
                videoAspect = aspect
                updateLayout()
            }
        }
    }
}

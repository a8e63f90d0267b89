package app.valvolor

import android.media.MediaPlayer

class MediaCompletionListener(private val presenter: GameRevealTransition, private val view: SplashView, private val mediaPlayer: MediaPlayer) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {
        val renderer = view.renderer
        renderer.video.isCompleted = true
        val video = renderer.video
        // Current playback position in milliseconds, extrapolated from the last reported position
        renderer.completionPositionMs = synchronized(video) {
            val positionMs = video.positionMs
            if (positionMs >= 0) (System.nanoTime() - video.positionTimeNanos) * 1e-6f + positionMs else 0.0f
        }

        // The player is released before the transition job completes.
        mediaPlayer.release()
        presenter.transitionJob.complete(Unit)
    }

}

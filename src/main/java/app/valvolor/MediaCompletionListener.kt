package app.valvolor

import android.media.MediaPlayer

internal class MediaCompletionListener(private val presenter: GameRevealTransition, private val view: SplashView, private val mediaPlayer: MediaPlayer) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {
        // The renderer's clock keeps running from the last video frame, so the reveal finishes
        // without further frames.
        // The player is released before the transition job completes.
        mediaPlayer.release()
        presenter.transitionJob.complete(Unit)
    }

}

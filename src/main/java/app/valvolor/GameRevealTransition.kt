/*
 * Plays a full-screen game reveal video over the main activity as a back-stack transition.
 * setFragments loads the first usable video into a MediaPlayer, hides the first game fragment's
 * image, adds a SplashView over the content, and wires the player and view callbacks. The combined
 * job finishes only after three deferreds settle: videoReadyJob through completeBody, animationJob
 * through completeHead, and contentJob, which is internal. Within this class, contentJob is
 * completed only when no video can be loaded. cancel fails every deferred, so anything waiting on
 * them stops.
 */
package app.valvolor

import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import app.sound.SoundPlayer
import app.ui.util.frameOnScreen
import app.ui.util.promiseAllCoroutine
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.view.SweepImageView
import dialogs.CollapsingHeadFragment
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

internal class GameRevealTransition(private val mainActivity: MainActivity,
                                    private val game: String,
                                    view: SweepImageView): BackStack.Transition {

    companion object {
        /**
         * These are candidate video assets for each orientation, tried in list order. The first
         * name that the video storage returns and that the player accepts as a data source is
         * used.
         */
        val landscapeVideos = listOf("video_main_level40_land.3gp",
                "video_main_level31_land.3gp","video_baseline_level30_land.3gp")
        val portraitVideos  = listOf("video_main_level40_port.3gp",
                "video_main_level31_port.3gp", "video_baseline_level30_port.3gp")
    }

    /**
     * Returned as the start transition. In this class it is completed only when no video is found,
     * and it is failed by cancel.
     */
    internal val transitionJob = CompletableDeferred<Unit>()
    private val videoReadyJob = CompletableDeferred<Unit>()
    private val animationJob = CompletableDeferred<Unit>()
    internal val contentJob = CompletableDeferred<Unit>()

    /**
     * Runs promiseAllCoroutine over the three deferreds in GlobalScope. getJob returns this job,
     * and isActive reports whether it is still running.
     */
    private val scope = GlobalScope.async { promiseAllCoroutine(arrayOf<Deferred<Any?>>(videoReadyJob, animationJob, contentJob)) }
    override fun getStartTransition() = transitionJob
    override fun getJob() = scope
    override fun isActive() = scope.isActive

    /**
     * Read once at construction and later handed to the SplashView as idLogoFrameOnScreen.
     */
    private val logoFrame = view.frameOnScreen
    /**
     * Held weakly, so the transition does not keep the sweep view alive. ShowViewAction reads it
     * to make the view visible again.
     */
    val viewRef: WeakReference<View> = WeakReference(view)

    override fun setFragments(fragments: ArrayList<CollapsingHeadFragment>) {
        val player = MediaPlayer()
        var videoName: String? = null
        val is16by9 = a_2.p(mainActivity.resources)
        val videos = (if(is16by9) landscapeVideos else portraitVideos).iterator()
        while(videos.hasNext()) {
            val name = videos.next()
            try {
                // A missing file is turned into an exception, so it takes the same path as a
                // rejected data source: a warning is tracked, the player is reset, and the next
                // name is tried.
                val videoFile = name.let { SupercellId.getSharedServices().assetManager.videoStorage.getFile(it) } ?: throw FileNotFoundException("File $name not found")
                player.setDataSource(videoFile.path)
                videoName = name
                break
            } catch (e: Exception) {
                e.message
                SupercellId.getSharedServices().analytics.trackEvent("Warning", "new_game_reveal_transition")
                // reset returns the player to its idle state, which allows setDataSource to be
                // called again for the next candidate.
                player.reset()
            }
        }
        // When no candidate worked, the start and content jobs are completed so they do not hold
        // the transition, and the unused player is released.
        if (videoName == null) {
            SupercellId.getSharedServices().analytics.trackEvent("Warning", "new_game_reveal_transition")
            transitionJob.complete(Unit)
            contentJob.complete(Unit)
            player.release()
            return
        }
        val revealView = SplashView(mainActivity, player, game)
        revealView.idLogoFrameOnScreen = logoFrame

        // Only the first GameFragment in the list is hidden. VideoReleaseAction sets its alpha
        // back to 1.
        val fragment = fragments.filterIsInstance<GameFragment>().firstOrNull()
        fragment?.imageAlpha = 0f

        // A weak reference lets the player and view callbacks below reach the fragment without
        // keeping it alive.
        val fragmentRef = WeakReference<GameFragment?>(fragment)

        player.setOnCompletionListener(MediaCompletionListener(this, revealView, player))
        player.setOnErrorListener(RevealErrorListener(this, player, videoName, fragmentRef, revealView))
        a_2.J(revealView.videoReady, HideViewLambda(this))
        a_2.H(revealView.animationComplete, this, null, RevealFailureLambda, RevealLambda(fragmentRef, revealView))
        a_2.g(scope, VideoReleaseAction(player, fragmentRef, revealView))
        a_2.e(scope, ShowViewAction(this))
        // Adds the reveal view on top of the existing content, filling the whole window.
        mainActivity.addContentView(revealView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        SupercellId.getSharedServices().soundPlayer.play(SoundPlayer.SoundEffect.NEW_GAME)
    }
    /**
     * completeBody and completeHead each settle one of the three deferreds that make up the
     * combined job.
     */
    override fun completeBody() {
        videoReadyJob.complete(Unit)
    }
    override fun completeHead() {
        animationJob.complete(Unit)
    }
    /**
     * Each deferred is failed with CancellationException. completeExceptionally has no effect on a
     * deferred that is already completed, so finished ones keep their result.
     */
    override fun cancel() {
        transitionJob.completeExceptionally(CancellationException())
        videoReadyJob.completeExceptionally(CancellationException())
        animationJob.completeExceptionally(CancellationException())
        contentJob.completeExceptionally(CancellationException())
    }
}

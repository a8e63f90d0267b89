/*
 * Base fragment that animates its own view in and out and moves a header as content scrolls. Enter
 * and exit requests take a Deferred from a TransitionCoordinator and pass it to a_2.K together
 * with a callback object. An enter request made before the view exists is held in pendingEnter and
 * started in onViewCreated. Scroll listeners from bindScrollListeners feed scrollHeader, which
 * shifts the header up and fades the fading views by scroll fraction, while snapHeader animates
 * the header back to 0. toolbarTranslationY and headerAlpha are the shared header state, and the
 * offset survives instance-state saves.
 */
package dialogs

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.estimatedScrollY
import com.sellerex.id.R
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import app.ui.util.afterLaidOut
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

abstract class CollapsingHeadFragment : Fragment() {
    /**
     * Supplies the Deferred that transitions wait on; deferEnterTransition and runExitTransition
     * each call getStartTransition once per request.
     */
    interface TransitionCoordinator {
        fun getStartTransition(): Deferred<*>
    }

    class ViewMissingException : Exception()

    data class DelayedEnterTransition(
        val animation: EnterAnimation,
        val pushOperation: Boolean,
        val startTransition: Deferred<*>
    )

    enum class EnterAnimation { NONE, SLIDE_IN, FADE_IN, ENTER, PAGE_CHANGED, ZOOM_IN, ZOOM_OUT }
    enum class ExitAnimation { SLIDE_OUT, FADE_OUT, EXIT }

    /**
     * Subclasses supply these views; with a null header, bindScrollListeners and onActivityCreated
     * leave the header alone.
     */
    open fun getHeaderView(): View? = null
    open fun getScrollView(): NestedScrollView? = null
    open fun getRecyclerView(): RecyclerView? = null
    open fun shouldShowHeader(): Boolean = false
    open fun clearViewCache() = Unit
    /**
     * onViewCreated leaves the view at alpha 0, so this decides how it appears. SLIDE_IN and
     * FADE_IN hand off to action objects that run after layout, with ShowPanelAction chosen over
     * SlideInAction when force is true. Every other value, including NONE, sets alpha 1 at once.
     */
    open fun applyEnterAnimation(view: View, animation: EnterAnimation, force: Boolean) {
        when (animation) {
            EnterAnimation.SLIDE_IN -> {
                if (force) {
                    view.afterLaidOut(ShowPanelAction(view, this))
                } else {
                    view.afterLaidOut(SlideInAction(view, this))
                }
                return
            }

            EnterAnimation.FADE_IN -> {
                view.afterLaidOut(FadeInAction(view, this))
                return
            }

            else -> {
                view.alpha = 1f
            }
        }
    }

    /**
     * Enter request saved while there is no view; onViewCreated starts it and clears it.
     */
    private var pendingEnter: DelayedEnterTransition? = null

    /**
     * Runs the enter transition once the coordinator's start transition is ready, or keeps it
     * until the view has been created.
     */
    fun deferEnterTransition(
        animation: EnterAnimation,
        pushOperation: Boolean,
        coordinator: TransitionCoordinator
    ) {
        // With a view the hand-off happens now; otherwise the request is stored, keeping the
        // Deferred the coordinator returned at this call.
        if (view != null) {
            a_2.K(coordinator.getStartTransition(), this, ViewStateUpdater(animation, pushOperation))
        } else {
            pendingEnter = DelayedEnterTransition(animation, pushOperation, coordinator.getStartTransition())
        }
    }

    /**
     * The caller awaits the returned result; ExitAnimationAction settles it through animateExit,
     * or fails it with ViewMissingException when there is no view.
     */
    fun runExitTransition(animation: ExitAnimation, withPush: Boolean, coordinator: TransitionCoordinator): CompletableDeferred<Boolean> {
        val p: CompletableDeferred<Boolean> = CompletableDeferred()
        a_2.K(coordinator.getStartTransition(), this, ExitAnimationAction(animation, withPush, p))
        return p
    }

    /**
     * Each branch must settle result: EXIT completes it with true at once, and FADE_OUT and both
     * slides leave it to the listeners they attach.
     */
    open fun animateExit(view: View, animation: ExitAnimation, withPush: Boolean, result: CompletableDeferred<Boolean>) = when (animation) {
        ExitAnimation.EXIT -> {
            result.complete(true)
            Unit
        }

        ExitAnimation.FADE_OUT -> {
            view.animate()
                .setStartDelay(0L)
                .setDuration(175)
                .setInterpolator(Interpolators.LINEAR)
                .alpha(0f)
                .setListener(DeferredAnimationListener(result))
                .setUpdateListener(null)
                .start()
        }

        ExitAnimation.SLIDE_OUT -> {
            if (withPush) {
                // A push slide moves the view half its width toward the start side: width 400
                // left-to-right gives 1 × -0.5 × 400 = -200, and +200 right-to-left.
                view.animate()
                    .setStartDelay(0L)
                    .setDuration(350)
                    .setInterpolator(Interpolators.EASE_IN_OUT)
                    .translationX((if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f) * -.5f * view.width)
                    .setListener(ContinuationListener(result))
                    .setUpdateListener(null)
                    .start()
            } else {
                // A pop first fades the activity's body dimmer to 0, raising an alpha of 0 to 1
                // before the fade; with no activity or no dimmer this step is skipped.
                val activity = a_2.l(this)
                if (activity != null) {
                    val dimmingView = activity.findViewById<View>(R.id.body_dimmer)
                    if (dimmingView != null) {
                        dimmingView.visibility = View.VISIBLE
                        dimmingView.bringToFront()
                        if (dimmingView.alpha == 0f) {
                            dimmingView.alpha = 1f
                        }
                        dimmingView
                            .animate()
                            .setStartDelay(0L)
                            .setDuration(350)
                            .setInterpolator(Interpolators.EASE_IN_OUT)
                            .alpha(0f)
                    }
                }

                // The view is raised above its siblings, given elevation 8 if it had none, then
                // slides a full width toward the end side, e.g. +400 for width 400 left-to-right.
                view.bringToFront()
                if (view.elevation == 0f) {
                    view.elevation = 8f
                }
                view.animate()
                    .setStartDelay(0L)
                    .setDuration(350)
                    .setInterpolator(Interpolators.EASE_IN_OUT)
                    .translationX((if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f) * view.width)
                    .setListener(AnimationContinuationListener(view, this, result))
                    .setUpdateListener((ElevationUpdateListener(view)))
                    .start()
            }
            Unit
        }
    }

    /**
     * Completed with true once the view is laid out while the fragment is added, or with false in
     * onDestroyView, then replaced so each view gets a fresh signal.
     */
    internal var exitDeferred: CompletableDeferred<Boolean> = CompletableDeferred()

    /**
     * Last alpha given to the fading views; snapHeader starts its fade from this value.
     */
    private var headerAlpha = 1f
    /**
     * Header offset: 0 shows the header fully and negative values move it up. Written by
     * scrollHeader and the snap animation.
     */
    var toolbarTranslationY: Float = 0f
    /**
     * Defaults behind the overridable getters: no fading views and a collapse distance of 1, so
     * any scroll of one pixel or more gives fraction 1.
     */
    private val fadingViews: List<View> = emptyList()
    private val collapseDistance = 1f

    /**
     * Snap animation, if any; scrollHeader cancels it so scrolling takes over.
     */
    private var headerAnimator: ValueAnimator? = null

    open fun getFadingViews(): List<View> = fadingViews
    open fun getCollapseDistance(): Float = collapseDistance

    /**
     * Both a scroll view and a recycler can be bound. When snapToScroll is set, each also snaps
     * the header; the recycler's scroll comes from estimatedScrollY with the rounded collapse
     * distance.
     */
    fun bindScrollListeners(snapToScroll: Boolean) {
        val headerView = getHeaderView() ?: return
        getScrollView()?.let {
            it.setOnScrollChangeListener(HeaderScrollListener(headerView, this))
            if (snapToScroll) {
                snapHeader(headerView, it.scrollY)
            }
        }
        getRecyclerView()?.let {
            it.addOnScrollListener(HeaderRecyclerListener(it, headerView, this))
            if (snapToScroll) {
                snapHeader(headerView, getCollapseDistance().roundToInt().estimatedScrollY(it))
            }
        }
    }

    fun snapHeader(view: View, scrollY: Int) {
        val currentAnimator = headerAnimator
        // A snap that has already started is left to finish; an unstarted one is cancelled and
        // replaced.
        if (currentAnimator != null && currentAnimator.isStarted) {
            return
        }

        currentAnimator?.cancel()
        headerAnimator = null

        val currentAlpha = this.headerAlpha
        // Translation always animates back to 0, while the fade ends at the scroll fraction, e.g.
        // scrollY 50 with distance 200 gives 0.25.
        val targetFraction = toFraction(0f + scrollY)

        val translationAnimator = ValueAnimator.ofFloat(view.translationY, 0f)
        translationAnimator.addUpdateListener(HeaderSnapAnimatorListener(
            translationAnimator,
            this,
            view,
            currentAlpha,
            targetFraction
        ))
        translationAnimator.start()
        headerAnimator = translationAnimator
    }

    /**
     * Divides by the collapse distance and clamps to 0..1; with distance 200, -20 gives 0, 100
     * gives 0.5 and 300 gives 1.
     */
    fun toFraction(value: Float): Float {
        val ratio = value / getCollapseDistance()
        return when {
            ratio < 0f -> 0f
            ratio > 1f -> 1f
            else -> ratio
        }
    }

    fun setHeaderAlpha(alpha: Float) {
        this.headerAlpha = alpha
        for (view in getFadingViews()) {
            view.alpha = alpha
        }
    }

    companion object {
        fun scrollHeader(fragment: CollapsingHeadFragment, view: View, rescaledScrollOffset: Int, dy: Int) {
            fragment.headerAnimator?.cancel()
            fragment.headerAnimator = null

            // Before layout the header's height is unknown, so the current offset is used as the
            // limit, which keeps it from collapsing any further.
            val max = if (view.isLaidOut) view.height else -fragment.toolbarTranslationY.roundToInt()
            // The offset is also bounded by the scroll position: height 120 with scroll offset 80
            // gives min -80.
            val min = -rescaledScrollOffset.coerceAtMost(max).toFloat()

            // Positive dy moves the header up. From 0, dy 30 gives -30 and is kept, dy 100 gives
            // -100 and is clamped to -80, and anything above 0 is clamped to 0.
            var newOffset = fragment.toolbarTranslationY - dy

            if (newOffset < min) {
                newOffset = min
            } else if (newOffset > 0) {
                newOffset = 0f
            }
            fragment.toolbarTranslationY = newOffset

            // Alpha follows scroll offset plus translation, e.g. 80 + -30 = 50, which over
            // distance 200 is 0.25.
            view.translationY = fragment.toolbarTranslationY

            // Set alpha of synced views
            fragment.setHeaderAlpha(fragment.toFraction(rescaledScrollOffset + fragment.toolbarTranslationY))
        }
    }

    /**
     * Keeps the view invisible until an enter animation runs; with no pending request, NONE makes
     * it visible at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.alpha = 0f
        view.afterLaidOut {
            // Signal readiness only while the fragment is still added.
            if (isAdded) {
                exitDeferred.complete(true)
            }
        }

        // A request made before view creation starts now and is then cleared, so it runs only
        // once.
        pendingEnter?.let {
            a_2.K(it.startTransition, this, ViewStateUpdater(it.animation, it.pushOperation))
        }
            ?: run { applyEnterAnimation(view, EnterAnimation.NONE, true) }

        pendingEnter = null

        // Bound without snapping, so the header keeps its current offset.
        bindScrollListeners(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getHeaderView()?.let {
            // A missing bundle keeps the current offset, while a bundle without the key yields 0.
            toolbarTranslationY = savedInstanceState?.getFloat("toolbarTranslationY", 0f) ?: toolbarTranslationY

            // Scroll position prefers the scroll view, then the recycler estimate, then 0.
            val currentScroll = (getScrollView()?.scrollY
                ?: getRecyclerView()?.let { recycler -> getCollapseDistance().roundToInt().estimatedScrollY(recycler) })?.toFloat() ?: 0f

            it.translationY = toolbarTranslationY
            setHeaderAlpha(toFraction(currentScroll + it.translationY))
        }
    }

    /**
     * Only a non-zero offset is written, since a missing key restores as 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        toolbarTranslationY.let { y ->
            if (y != 0f) { // Default
                outState.putFloat("toolbarTranslationY", y)
            }
        }
    }

    override fun onDestroyView() {
        // Releases anyone still waiting with false; if the deferred already completed with true,
        // this call has no effect.
        exitDeferred.complete(false)
        exitDeferred = CompletableDeferred()

        super.onDestroyView()
        clearViewCache()
    }
}

/*
 * Base for navigation header fragments that animate their buttons as the hosting flow enters or
 * leaves. applyEnterAnimation and animateExit drive the opacity of animatedViews through
 * setAlphaForViews, keep the last opacity in alpha and cancel any running alphaAnimator first.
 * pendingResult and the exit result are CompletableDeferreds that are completed directly or handed
 * to the helper animations. onViewCreated wires back and close clicks, and the companion sizes the
 * collapsing head from the screen height.
 */
package dialogs

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import com.sellerex.id.SupercellId
import display.Density
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import app.ui.util.afterLaidOut
abstract class HeaderFragment : CollapsingHeadFragment() {
    
    companion object {
        const val NONE = 0

        /**
         * Takes 33% of the height left after the top bar and buttons, clamps it to 160..220 dp
         * scaled by Density.density, and adds the top bar height back. Example at density 1:
         * screen 2000, bar 100, buttons 100 gives 594, above 220, so the result is 320.
         */
        fun clampHeadHeight(screenHeightPx: Int, profileTopBarHeightPx: Int, profileButtonsHeightPx: Int): Int {
            // Despite the name this is in pixels. Example: screen 1000, top bar 100, buttons 100,
            // density 2 gives 800 * 0.33 = 264, below the 320 px minimum, so the result is 100 +
            // 320f.roundToInt().
            var headHeightDp = (screenHeightPx - profileTopBarHeightPx - profileButtonsHeightPx) * 0.33f

            val headMinSizeDp = 160f
            val headMaxSizeDp = 220f
            val headMinSize = headMinSizeDp * Density.density
            val headMaxSize = headMaxSizeDp * Density.density

            when {
                headHeightDp < headMinSize -> headHeightDp = headMinSize
                headHeightDp > headMaxSize -> headHeightDp = headMaxSize
            }

            return profileTopBarHeightPx + headHeightDp.roundToInt()
        }

        // Returns 0 when the computed extra height is below the minimum
        fun landscapeInsetTop(screenHeightPx: Int, profileTopBarHeightPx: Int, profileButtonsHeightPx: Int): Int {
            val headAdditionalHeightDpInLandscape = 57f
            val headAdditionalHeightInLandscape = (headAdditionalHeightDpInLandscape * Density.density).roundToInt()

            val debugFactor = 0.107f

            // Example: screen 1000, top bar 100, buttons 100 gives 800 * 0.107 = 85.6 before
            // roundToInt.
            val headHeightPx = ((screenHeightPx - profileTopBarHeightPx - profileButtonsHeightPx) * debugFactor).roundToInt()

            return when {
                headHeightPx >= headAdditionalHeightInLandscape -> profileTopBarHeightPx + headHeightPx
                else -> 0
            }
        }
    }
    
    open val closeButton: View? get() = null
    
    open val backButton: View? get() = null
    
    /**
     * Consumed by the next applyEnterAnimation, which completes it directly or hands it to
     * ShowDialogAnimation; that method reads and clears it first, so each deferred serves one
     * call.
     */
    var pendingResult: CompletableDeferred<Boolean>? = null
    internal var alphaAnimator: ValueAnimator? = null
    internal var alpha = 0f
    var sharedElements: Set<*> = emptySet<Any>()
    /**
     * Ids of animated views that stay fully opaque while the head is not collapsed.
     */
    var keepVisibleIds: Set<Int> = emptySet()

    var animatedViews: Collection<View> = emptyList()

    override fun clearViewCache() {}
    
    open fun onShowAnimated(view: View) {}
    
    override fun applyEnterAnimation(
        view: View,
        enterAnimation: CollapsingHeadFragment.EnterAnimation,
        collapsed: Boolean
    ) {
        // Detaches the pending result and stops any running fade before applying the new state;
        // the root view itself is made fully opaque.
        val pendingResult = pendingResult
        this.pendingResult = null
        this.alphaAnimator?.cancel()
        this.alphaAnimator = null
        view.alpha = 1f
        var showClose: Boolean
        
        when (enterAnimation) {
            
            CollapsingHeadFragment.EnterAnimation.SLIDE_IN -> {
                setAlphaForViews(1f, true)
                pendingResult?.complete(true)
                showClose = false
            }
            
            CollapsingHeadFragment.EnterAnimation.FADE_IN,
            CollapsingHeadFragment.EnterAnimation.PAGE_CHANGED -> {
                // FADE_IN and PAGE_CHANGED reuse the last stored alpha. The pending result is passed
                // to ShowDialogAnimation after layout instead of being completed here.
                setAlphaForViews(this.alpha, collapsed)
                showClose = true
            }
            
            // Like SLIDE_IN and NONE, but also calls onShowAnimated so subclasses can animate
            // their close button in.
            CollapsingHeadFragment.EnterAnimation.ENTER -> {
                setAlphaForViews(1f, true)
                pendingResult?.complete(true)
                onShowAnimated(view)
                showClose = false
            }
            
            CollapsingHeadFragment.EnterAnimation.NONE -> {
                setAlphaForViews(1f, true)
                pendingResult?.complete(true)
                showClose = false
            }
            
            else -> showClose = false
        }

        if (showClose) {
            // Reached only for FADE_IN and PAGE_CHANGED, and runs once the view has been laid out.
            view.afterLaidOut(ShowDialogAnimation(view, this, collapsed, pendingResult))
        }
    }


    /**
     * Fades and shrinks the close button over 300 ms, but only when a_2.q on the view's resources
     * is true; subclasses may override this.
     */
    open fun animateCloseOut(view: View) {
        
        if (a_2.q(view.resources)) {
            closeButton?.animate()?.run {
                
                alpha(0f)
                scaleX(0f)
                scaleY(0f)

                setDuration(300)
                setInterpolator(Interpolators.LINEAR_OUT)
                start()
            }
        }
    }

    final override fun animateExit(
        view: View,
        exitAnimation: CollapsingHeadFragment.ExitAnimation,
        collapsed: Boolean,
        result: CompletableDeferred<Boolean>,
    ) {
        
        // Cancelled first so two animators never write the alpha at the same time.
        alphaAnimator?.cancel()
        alphaAnimator = null

        when (exitAnimation) {
            // EXIT completes the result at once while the close button is still animating out.
            CollapsingHeadFragment.ExitAnimation.EXIT -> {
                animateCloseOut(view)
                result.complete(true)
            }
            
            else -> {
                // When the head is expanded, the view is brought to the front before it animates.
                val shouldHide = !collapsed
                if (shouldHide) {
                    view.bringToFront()
                }

                alpha.let { currentAlpha ->
                    alphaAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                        setDuration(350)
                        interpolator = Interpolators.LINEAR
                        addUpdateListener(
                            SpringUpdateListener(
                                this,
                                currentAlpha,
                                this@HeaderFragment,
                                shouldHide,
                                result,
                            )
                        )
                        
                        
                        addListener(
                            AnimationEndListener(result)
                        )
                        start()
                    }
                }
            }
        }
        
    }

    open fun handleBackAction(view: View) {
        // Pops back only when a_2.l(this) returns non-null; otherwise nothing happens.
        a_2.l(this)?.popBackOrDismiss()
    }

    private fun handleCloseAction(view: View) {
        SupercellId.dismiss()
    }

    override fun onDestroyView() {
        // Emptied before super, so a later setAlphaForViews call touches no views of the destroyed
        // hierarchy.
        animatedViews = emptyList()
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * The alpha is stored even when animatedViews is empty, for later FADE_IN or PAGE_CHANGED calls.
     * When not collapsed, kept ids stay opaque. Example: newAlpha 0.3, not collapsed, one kept id
     * gives that view 1 and the rest 0.3.
     */
    fun setAlphaForViews(newAlpha: Float, collapsed: Boolean) {
        alpha = newAlpha
        animatedViews.forEach { view -> 
            val viewAlpha = if (!collapsed && keepVisibleIds.contains(view.id)) {
                1f
            } else {
                newAlpha
            }
            view.alpha = viewAlpha
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back button is visible only with more than one back stack entry. When no size is
        // found it is NONE (0), and the button is invisible but keeps its layout space.
        val backStackSize = a_2.l(this)?.backStackSize ?: NONE
        
        backButton?.visibility = when {
            backStackSize > 1 -> View.VISIBLE
            else -> View.INVISIBLE
        }

        backButton?.setOnClickListener(FunctionClickListener(::handleBackAction))

        closeButton?.setOnClickListener(FunctionClickListener(::handleCloseAction))

    }
    
}

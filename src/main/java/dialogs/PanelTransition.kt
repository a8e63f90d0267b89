/*
 * Runs the panel's entrance when called with the root layout: it fades the full-screen dimmer in
 * and either slides the panel up from below or brings it in sideways. Layouts that are neither
 * vertical nor tablet use a vertical translate through PanelTranslateListener, sometimes with
 * HeaderHeightUpdater growing the head. The other layouts use PanelSlideListener, plus
 * PanelWidthListener when the layout is horizontal. Each branch plays its animators together in
 * one AnimatorSet. The listeners look the views up again through activity on every frame.
 */
package dialogs

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.RootFrameLayout
import interpolators.Interpolators
import io.sentry.android.ndk.isHorizontalPanelLayout
import io.sentry.android.ndk.isVerticalPanelLayout
import kotlin.jvm.internal.Ref
import app.ui.util.marginLayoutParams

class PanelTransition(
        val activity: MainActivity
) : (RootFrameLayout) -> Unit {
    override fun invoke(base: RootFrameLayout) {
        with(activity) {
            val dimmer = findViewById<View>(R.id.dimmer)
            val panel = findViewById<FrameLayout>(R.id.panel)

            // Alpha is zeroed before the dimmer is made visible, so it does not flash at full
            // opacity before the fade starts.
            dimmer.alpha = 0f
            dimmer.visibility = View.VISIBLE

            if (!isVerticalPanelLayout(resources) && !resources.getBoolean(R.bool.isSortOfATablet)) {
                backgroundDrawable.setCornerRadius(headTopOffset)

                // The panel stays below the top inset for the whole slide.
                panel.marginLayoutParams?.topMargin = topInset
                panel.requestLayout()

                val dimmerAnimator = ObjectAnimator.ofFloat(dimmer, "alpha", 0f, 1f).apply {
                    duration = 300L
                }

                // Runs from 1 to 0, so PanelTranslateListener starts the panel one full height
                // below its place and ends with no offset.
                val topAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                    duration = 500L
                    interpolator = Interpolators.FAST_OUT_SLOW_IN

                    addUpdateListener(PanelTranslateListener(this@PanelTransition))
                }

                // Produces a head-growth animator only when the back stack's last entry is
                // cacheable. Otherwise the head is sized at once and null leaves it out of the
                // set.
                val headY = run {
                    if (MainActivity.getBackStack(this).lastEntry()?.isCacheable == true) {
                        val head = findViewById<FrameLayout>(R.id.head)
                        // The head starts at the panel's height, which is where
                        // HeaderHeightUpdater's value 0 maps, so growth begins without a jump.
                        head.layoutParams.height = panel.height
                        head.requestLayout()

                        ValueAnimator.ofFloat(0f, 1f).apply {
                            // Starts 150 ms after the slide and ends at 650 ms, after the 500 ms
                            // slide has finished.
                            startDelay = 150L
                            duration = 500L
                            interpolator = Interpolators.FAST_OUT_SLOW_IN
                            addUpdateListener(HeaderHeightUpdater(this, this@PanelTransition))
                        }
                    } else {
                        MainActivity.updateHeadSize(this)
                        // Seeded with the current height so PanelHeightListener recomputes the
                        // head size only when the panel's height changes during the slide.
                        val heightRef = Ref.IntRef()
                        heightRef.element = panel.height
                        topAnimator.addUpdateListener(PanelHeightListener(this@PanelTransition, heightRef))

                        null
                    }
                }

                AnimatorSet().apply {
                    // listOfNotNull drops headY when the non-cacheable branch returned null.
                    playTogether(listOfNotNull(topAnimator, dimmerAnimator, headY))
                }.start()
            } else {
                // Reached on vertical layouts or tablets. The panel's left margin is set to the
                // left inset before the slide.
                panel.marginLayoutParams?.let {
                    it.leftMargin = leftInset
                }

                val tabletBackStackTopEntry = MainActivity.getBackStack(this).lastEntry()
                // On tablets whose top back-stack entry is dimmed, the panel is stretched to the
                // root layout's full width.
                if (resources.getBoolean(R.bool.isSortOfATablet) && tabletBackStackTopEntry?.isDimmed() == true) {
                    panel.layoutParams.width = findViewById<RootFrameLayout>(R.id.root_layout).width
                }

                panel.requestLayout()

                val dimmerAnimator = ObjectAnimator.ofFloat(dimmer, "alpha", 0f, 1f).apply {
                    duration = 500L
                }

                // Runs from 1 to 0, as in the vertical branch, and PanelSlideListener reads the
                // value.
                val leftAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                    duration = 500L
                    interpolator = Interpolators.EASE_IN_OUT

                    addUpdateListener(PanelSlideListener(this@PanelTransition))
                }

                // Both branches recompute the head size first. Horizontal layouts also follow
                // width changes frame by frame through PanelWidthListener, seeded with the current
                // width.
                if (isHorizontalPanelLayout(resources)) {
                    MainActivity.updateHeadSize(this)

                    val widthRef = Ref.IntRef()

                    widthRef.element = panel.width
                    leftAnimator.addUpdateListener(PanelWidthListener(this@PanelTransition, widthRef))
                } else {
                    MainActivity.updateHeadSize(this)
                }

                AnimatorSet().apply {
                    playTogether(leftAnimator, dimmerAnimator)
                }.start()
            }
        }
    }
}

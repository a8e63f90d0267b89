/*
 * Called with the panel view, it restyles the activity backdrop for the top back stack entry and
 * animates the panel and head into place. Any running hide and show animators on the activity are
 * cancelled and replaced with the new ones, so a later call takes over from an earlier one instead
 * of stacking on it. The update listeners it creates reach the activity through this object. On
 * tablets the panel width is animated as well. Depending on a_2.q, the show animation then drives
 * either the left margin and head width, or the top margin, corner radius and head height, over
 * 350 ms.
 */
package dialogs

import android.animation.Animator
import android.animation.ValueAnimator
import android.widget.FrameLayout
import app.ui.util.ViewExtensions
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.RootFrameLayout
import interpolators.Interpolators
import io.sentry.android.ndk.a_2

class PanelAnimationLauncher(val activity: MainActivity) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        // The argument must be a FrameLayout, or the cast throws ClassCastException.
        var panel = p1 as FrameLayout

        val backStack = MainActivity.getBackStack(activity)
        val transition = backStack.lastEntry()
        val backdrop = activity.backgroundDrawable

        // The backdrop shows fully only when a_2.i is true and the last entry is a sheet; an empty
        // back stack gives false.
        var fullScreen = a_2.i(activity)
        if (fullScreen) {
            val isSheet = transition?.isSheet(activity)
            fullScreen = isSheet ?: false
        }
        backdrop.isShowing = fullScreen
        if (fullScreen) {
            backdrop.startBubbles()
        } else {
            backdrop.setShadowVisible(false)
        }

        // With an empty back stack the background is made visible and the logo gets a null title.
        val backButtonVisible = transition?.isVisibleOnBack(activity) ?: true
        val title = transition?.getTitle(activity)

        backdrop.setBackgroundVisible(backButtonVisible, true)
        backdrop.loadLogo(title, true)
        val isTablet = activity.resources.getBoolean(R.bool.isSortOfATablet)

        if (isTablet) {
            val panelLayout = activity.findViewById(R.id.panel) as FrameLayout
            val panelWidth = panelLayout.width
            // A dimmed entry targets the root layout's full width, otherwise the fixed tablet
            // panel width. For example, a 400 px panel under a dimmed entry with a 1200 px root is
            // passed 400 as start and 1200 as end.
            val endWidth = if (transition != null && transition.isDimmed()) {
                val parentLayout = activity.findViewById(R.id.root_layout) as RootFrameLayout
                parentLayout.width
            } else {
                activity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
            }

            // The width animation is kept in hideAnimator, so the previous one is cancelled before
            // a new one starts on the same panel.
            val hideAnimator = activity.hideAnimator
            hideAnimator?.cancel()
            activity.hideAnimator = null

            // No duration is set, so this uses ValueAnimator's default rather than the 350 ms of
            // the show animation.
            val anim = ValueAnimator.ofFloat(0.0f, 1.0f)
            anim.addUpdateListener(PanelWidthAnimator(anim, this, panelWidth, endWidth))
            anim.start()
            activity.hideAnimator = anim
        }

        val showAnimator: Animator? = activity.showAnimator
        showAnimator?.cancel()
        activity.showAnimator = null

        val resources = activity.resources
        val showPanelAnimation = ValueAnimator.ofFloat(0.0f, 1.0f)
        showPanelAnimation.duration = 350
        showPanelAnimation.interpolator = Interpolators.EASE_IN_OUT

        if (a_2.q(resources)) {
            val panelLayout: FrameLayout = activity.findViewById(R.id.panel)
            val margin = ViewExtensions.getMarginLayoutParams(panelLayout)?.leftMargin ?: 0

            // The margin listener is added only when the margin differs from leftInset, while the
            // head width listener is always added.
            if (margin != activity.leftInset) {
                showPanelAnimation.addUpdateListener(PanelLeftMarginAnimator(showPanelAnimation, margin, this))
            }

            val head: FrameLayout = activity.findViewById(R.id.head)
            val headWidth = head.width
            showPanelAnimation.addUpdateListener(HeadWidthUpdater(showPanelAnimation, headWidth, this))
        } else {
            panel = activity.findViewById(R.id.panel)
            val panelHasMargin = ViewExtensions.getMarginLayoutParams(panel)?.topMargin ?: 0
            val progress = activity.backgroundDrawable.cornerRadius

            // panelHasMargin holds the current top margin and progress the current corner radius;
            // if either differs from its target, one listener animates both.
            if (panelHasMargin != activity.topInset || progress != activity.headTopOffset) {
                showPanelAnimation.addUpdateListener(PanelTopMarginListener(showPanelAnimation, panelHasMargin, progress, this))
            }

            val head: FrameLayout = activity.findViewById(R.id.head)
            // Read before the animation starts, so it is the height the listener interpolates
            // from.
            val headHeight = head.height

            val animator = showPanelAnimation
            showPanelAnimation.addUpdateListener(HeadHeightListener(animator, headHeight, this))
        }

        val showPanelJob = showPanelAnimation
        // The animator is started first and then stored, so a later call can cancel it.
        showPanelAnimation.start()
        activity.showAnimator = showPanelJob
    }
}

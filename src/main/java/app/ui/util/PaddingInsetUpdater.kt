/*
 * Keeps a view's padding in step with system window insets, adding only the part of each selected
 * inset that overlaps a root view on screen. Attaching records the views and the base padding.
 * Detaching drops the views, and each inset change sets padding to base plus overlap. When bottom
 * padding grows and the anchor is a ScrollView or NestedScrollView, the Activity's focused view is
 * scrolled back into sight. Equality depends only on the three constructor values.
 */
package app.ui.util

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView

class PaddingInsetUpdater(
    val insetFlags: Int,
    val insetParent: Int,
    val force: Boolean
) : RootAttachListener() {

    var anchorView: View? = null
    var scrollView: ScrollView? = null
    var nestedScrollView: NestedScrollView? = null
    var focusRoot: View? = null
    var contentView: View? = null
    var paddingTopValue: Int? = null
    var paddingLeftValue: Int? = null
    var paddingRightValue: Int? = null
    var paddingBottomValue: Int? = null

    override fun onInsetsChanged(systemWindowInsets: Rect) {
        // A null here means the view is detached or rootLayout is missing, so the call does
        // nothing.
        val root = focusRoot ?: return
        val content = contentView ?: return
        val paddingTop = paddingTopValue ?: return
        val paddingLeft = paddingLeftValue ?: return
        val paddingRight = paddingRightValue ?: return
        val paddingBottom = paddingBottomValue ?: return
        val view = rootLayout ?: return

        // With force set, both frames are an empty Rect, so every diff equals the full inset: left
        // is 0 + inset - 0, and right is 0 - (0 - inset).
        val windowFrame = if (force) Rect() else ViewExtensions.frameOnScreen(view)
        val insetFrame = if (force) windowFrame else ViewExtensions.frameOnScreen(root)
        // Bits 1 and 2 select top and bottom; the horizontal bits depend on layout direction.
        val startFlag = if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) 32 else 16
        val endFlag = if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) 8 else 4

        // Overlap of the left inset with focusRoot, clamped to 0..inset. For example, with window
        // left 0 and inset 48, a root left of 20 gives 28, 60 gives 0, and -10 gives 48.
        val insetLeft = if (insetFlags and startFlag == startFlag) {
            val diff = windowFrame.left + systemWindowInsets.left - insetFrame.left
            if (diff < 0) 0 else if (diff > systemWindowInsets.left) systemWindowInsets.left else diff
        } else 0
        val insetTop = if (insetFlags and 1 == 1) {
            val diff = windowFrame.top + systemWindowInsets.top - insetFrame.top
            if (diff < 0) 0 else if (diff > systemWindowInsets.top) systemWindowInsets.top else diff
        } else 0
        val insetRight = if (insetFlags and endFlag == endFlag) {
            val diff = insetFrame.right - (windowFrame.right - systemWindowInsets.right)
            if (diff < 0) 0 else if (diff > systemWindowInsets.right) systemWindowInsets.right else diff
        } else 0
        // Mirrors top from the other edge: window bottom 2000, inset 120 and root bottom 1950 give
        // 1950 - 1880 = 70.
        val insetBottom = if (insetFlags and 2 == 2) {
            val diff = insetFrame.bottom - (windowFrame.bottom - systemWindowInsets.bottom)
            if (diff < 0) 0 else if (diff > systemWindowInsets.bottom) systemWindowInsets.bottom else diff
        } else 0

        // Insets are added to the base saved at attach, not to the current padding, so repeated
        // callbacks never pile up.
        val newLeft = paddingLeft + insetLeft
        val newTop = paddingTop + insetTop
        val newRight = paddingRight + insetRight
        val newBottom = paddingBottom + insetBottom
        // Read before setPadding, so it is true only when bottom padding grows, for example from 0
        // to 70.
        val scroll = newBottom > content.paddingBottom
        if (newLeft != content.paddingLeft ||
            newTop != content.paddingTop ||
            newRight != content.paddingRight ||
            newBottom != content.paddingBottom
        ) {
            content.setPadding(newLeft, newTop, newRight, newBottom)
        }
        if (scroll) {
            // content differs from the anchor only when padding went on the scroll view's first
            // child; only then does the runnable get the new bottom padding.
            val scrollPadding = if (content == anchorView) 0 else newBottom
            scrollView?.let { scrollView ->
                val context = scrollView.context
                // Only an Activity context yields a focused view; otherwise no scroll is posted.
                val activity = context as? Activity
                activity?.currentFocus?.let { view ->
                    scrollView.post(
                        ScrollToFocusRunnable(
                            scrollPadding,
                            view,
                            scrollView
                        )
                    )
                }
            }
            nestedScrollView?.let { scrollView ->
                val context = scrollView.context
                val activity = context as? Activity
                activity?.currentFocus?.let { view ->
                    scrollView.post(
                        NestedScrollToFocusRunnable(
                            view,
                            scrollView,
                            scrollPadding
                        )
                    )
                }
            }
        }
    }

    override fun onViewAttachedToWindow(view: View) {
        anchorView = view
        scrollView = view as? ScrollView
        nestedScrollView = view as? NestedScrollView
        // insetParent is a view id matched against ancestors. If none matches, or the id is 0 or
        // less, focusRoot falls back to the view itself.
        val parentView = if (insetParent > 0) {
            var parent = view.getParent()
            var found: View? = null
            while (parent is View) {
                if (parent.id == insetParent) {
                    found = parent
                    break
                }
                parent = (parent as View).parent
            }
            found
        } else null

        focusRoot = parentView ?: view
        val scroll = scrollView
        // Below API 28, a ScrollView's padding goes on its first child. With no child,
        // getChildAt(0) is null and the view itself is used.
        val contentViewOrAnchor: View = (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && scroll != null) {
            scroll.getChildAt(0)
        } else {
            null
        }) ?: view

        contentView = contentViewOrAnchor
        // The elvis operator keeps values from an earlier attach, so the base padding is read
        // once, before any inset was added.
        paddingTopValue = paddingTopValue ?: contentViewOrAnchor.paddingTop
        paddingLeftValue = paddingLeftValue ?: contentView?.paddingLeft
        paddingRightValue = paddingRightValue ?: contentView?.paddingRight
        paddingBottomValue = paddingBottomValue ?: contentView?.paddingBottom
        super.onViewAttachedToWindow(view)
    }

    /**
     * Base paddings are kept, so the next attach reuses them, while onInsetsChanged does nothing
     * until then.
     */
    override fun onViewDetachedFromWindow(view: View) {
        anchorView = null
        scrollView = null
        nestedScrollView = null
        focusRoot = null
        contentView = null
        super.onViewDetachedFromWindow(view)
    }

    override fun toString(): String {
        return "PaddingInsetUpdater(insetFlags=$insetFlags, force=$force, insetParent=$insetParent)"
    }

    /**
     * Attached views are ignored, so updaters with equal flags, force and parent compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaddingInsetUpdater) return false
        if (insetFlags != other.insetFlags) return false
        if (force != other.force) return false
        if (insetParent != other.insetParent) return false
        return true
    }

    /**
     * For example, flags 3, force true and parent 0 give (3*31 + 1)*31 + 0 = 2914.
     */
    override fun hashCode(): Int {
        var result = insetFlags
        result = 31 * result + if (force) 1 else 0
        result = 31 * result + insetParent
        return result
    }

}

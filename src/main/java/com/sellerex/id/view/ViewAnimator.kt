package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 * Simplified implementation of Android's ViewAnimator which fades between its children and
 * animates its height when the displayed child changes.
 */
internal open class ViewAnimator(context: Context, attrs: AttributeSet?) : FrameLayout(
    context, attrs
) {

    // Variables

    private var displayedChild = 0

    /**
     * True until a child is shown. The first display and the first one after everything is removed
     * happen without animation.
     */
    internal var firstDisplay = true
    internal var animator: ValueAnimator? = null
    internal var startHeight = 0

    // Functions

    private fun setDisplayedChild(whichChild: Int) {
        // Fix the index of the currently visible child
        displayedChild = whichChild
        // Out-of-range indices wrap around. With 3 children, 3 becomes 0 and -1 becomes 2.
        if (whichChild >= childCount) {
            displayedChild = 0
        } else if (whichChild < 0) {
            displayedChild = childCount - 1
        }

        // Check if the child changes with an animation
        val currentIndex = displayedChild
        val animate = !firstDisplay

        // Update the views
        var i = 0
        val count = childCount
        while (i < count) {
            val child = getChildAt(i)

            if (i == currentIndex) {
                // This view will become visible after the animation (if one is set)
                if (animate) {
                    // The 100 ms delay lets the old child finish its 100 ms fade-out first.
                    // Clearing the listener stops an earlier hide listener from firing.
                    child.animate()
                        .setDuration(100)
                        .alpha(1.0f)
                        .setListener(null)
                        .setStartDelay(100)
                        .start()
                } else {
                    child.animate().cancel()
                    child.alpha = 1.0f
                }
                child.visibility = VISIBLE
                firstDisplay = false
            } else {
                // This view will become invisible after the animation (if one is set)
                if (animate) {
                    // Only visible children fade out. Hidden ones are set to transparent and GONE
                    // at once.
                    if (child.visibility == VISIBLE) {
                        child.animate()
                            .setDuration(100)
                            .alpha(0.0f)
                            .setListener(HideOnAnimationEndListener(child))
                            .start()
                    } else {
                        child.animate().cancel()
                        child.alpha = 0.0f
                        child.visibility = GONE
                    }
                } else {
                    child.animate().cancel()
                    child.alpha = 0.0f
                    child.visibility = GONE
                }
            }
            i++
        }

        // If needed, get the animator ready to animate the height
        animator?.cancel()
        animator = null

        if (animate) {
            // Height is captured before the relayout. onMeasure then interpolates toward the new
            // child's height over 200 ms, which equals the delay plus the fade.
            startHeight = height

            animator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
                duration = 200
                addUpdateListener(ViewAnimatorUpdateListener(this@ViewAnimator))
                addListener(ViewAnimatorEndListener(this@ViewAnimator))
                start()
            }
        }
    }

    final override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        // Only the first child starts visible.
        if (childCount == 1) {
            child.visibility = VISIBLE
        } else {
            child.visibility = GONE
        }

        // Appends (index -1) skip this. Inserting at index 0 into an empty view asks for child 1,
        // which wraps back to 0.
        if (index >= 0 && displayedChild >= index) {
            // Added before the currently visible view: Fix the index, but do not change the view
            setDisplayedChild(displayedChild + 1)
        }
    }

    override fun getAccessibilityClassName(): CharSequence {
        return android.widget.ViewAnimator::class.java.name
    }

    override fun getBaseline(): Int {
        return getCurrentView()?.baseline ?: super.getBaseline()
    }

    /**
     * Return the view that's currently being displayed
     */
    fun getCurrentView(): View? {
        // getChildAt returns null for an out-of-range index, so an empty view yields null.
        return getChildAt(displayedChild)
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        // If the configuration is changed, ensure the animator is stopped
        animator?.cancel()
        animator = null

        super.onConfigurationChanged(newConfig)
    }

    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth
        // Height follows the displayed child only, and is 0 when there are no children.
        var height = getCurrentView()?.measuredHeight ?: 0

        animator?.let { animator ->
            // Interpolate between the start height and the height of the current child
            val heightDelta = height - startHeight
            val factor = animator.animatedFraction
            // With startHeight 100, a child height of 200 and fraction 0.25, the value passed is
            // 125.
            height = (startHeight + heightDelta * factor).roundToInt()
        }

        setMeasuredDimension(width, height)
    }

    final override fun removeAllViews() {
        super.removeAllViews()
        displayedChild = 0
        firstDisplay = true
    }

    final override fun removeView(view: View) {
        val index = indexOfChild(view)
        if (index >= 0) {
            // Everything goes through removeViewAt, so the index bookkeeping lives in one place.
            removeViewAt(index)
        }
    }

    final override fun removeViewAt(index: Int) {
        super.removeViewAt(index)

        val count = childCount
        if (count == 0) {
            displayedChild = 0
            this.firstDisplay = true
        } else if (displayedChild >= count) {
            // The last child was displayed and removed, so the new last child is shown.
            setDisplayedChild(count - 1)
        } else if (displayedChild == index) {
            // Removed the currently displayed view: display the view now at its index
            setDisplayedChild(displayedChild)
        }
    }

    final override fun removeViewInLayout(view: View) {
        // Layout-time removals go through the same bookkeeping.
        removeView(view)
    }

    final override fun removeViews(start: Int, count: Int) {
        super.removeViews(start, count)
        if (childCount == 0) {
            displayedChild = 0
            firstDisplay = true
        } else {
            // The displayed child is reselected only if it was inside the removed range.
            if (displayedChild >= start && displayedChild < start + count) {
                setDisplayedChild(displayedChild)
            }
        }
    }

    final override fun removeViewsInLayout(start: Int, count: Int) {
        removeViews(start, count)
    }

    /**
     * Sets which child view will be displayed.
     *
     * @param view The child view of to display
     */
    fun setCurrentView(view: View?) {
        val which = indexOfChild(view)
        // indexOfChild gives -1 for null or a foreign view, which is ignored.
        if (which > -1) {
            setDisplayedChild(which)
        }
    }
}

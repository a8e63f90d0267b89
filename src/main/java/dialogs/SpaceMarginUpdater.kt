/*
 * Applies the animator's integer value as the Space's top margin on each frame. The animator must
 * produce Int values or the cast throws, and reassigning layoutParams lays the view out again.
 */
package dialogs

import android.animation.ValueAnimator
import android.view.ViewGroup
import android.widget.Space

class SpaceMarginUpdater(val params: ViewGroup.MarginLayoutParams, val space: Space) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        params.topMargin = animation?.animatedValue as Int
        space.layoutParams = params
    }
}

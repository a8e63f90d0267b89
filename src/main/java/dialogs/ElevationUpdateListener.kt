/*
 * Update listener that lowers a view's elevation from 8 at animation start to 0 at the end; a
 * fraction of 0.25 gives 6.
 */
package dialogs

import android.animation.ValueAnimator
import android.view.View

class ElevationUpdateListener(val view: View) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animator: ValueAnimator) {
    view.elevation = (1f - animator.animatedFraction) * 8f
  }
}

/*
 * Slides the view back to its resting place over 350 ms. If it was already resting, it first
 * starts half its width toward the start side, and it clears listeners left by earlier animations.
 */
package dialogs

import android.view.View
import interpolators.Interpolators

class SlideInAction(val view: View, val owner: CollapsingHeadFragment) : (View) -> Unit {
    override fun invoke(target: View) {
        if (owner.isAdded) {
            val sign = if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1
            // An existing offset is kept, so an interrupted slide continues from where it is.
            if (view.translationX == 0f) {
                view.translationX = -.5f * view.width.toFloat() * sign
            }

            view.alpha = 1f

            view.animate().setStartDelay(0)
                    .setDuration(350)
                    .setInterpolator(Interpolators.EASE_IN_OUT)
                    .translationX(0f)
                    .setListener(null)
                    .setUpdateListener(null)
                    .start()
        }
    }
}

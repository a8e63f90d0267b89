/*
 * A view callback that runs only while the fragment is still added. It animates from the
 * fragment's current alpha to 1 over 175 ms after a 175 ms delay, then stores the animator in
 * fragment.alphaAnimator. When animating in, the view is first raised above its siblings.
 */
package dialogs

import android.animation.ValueAnimator
import android.view.View
import interpolators.Interpolators
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CompletableDeferred

class ShowDialogAnimation(
    val view: View,
    val fragment: NavigationFragment,
    val animateIn: Boolean,
    val continuation: CompletableDeferred<Boolean>?
) : Lambda<Unit>(1), Function1<View, Unit> {

    override fun invoke(it: View) {
        if (fragment.isAdded) {
            // when animating in the view should be shown above the rest
            if (this.animateIn) {
                view.bringToFront()
            }

            // Starting from fragment.alpha means a partly faded fragment resumes from where it is
            // instead of jumping.
            val animator = ValueAnimator.ofFloat(fragment.alpha, 1.0F)
            animator.startDelay = 175L
            animator.duration = 175L
            animator.interpolator = Interpolators.LINEAR
            animator.addUpdateListener(ValueAnimatorListener(animator, this))
            animator.addListener(CompletionAnimatorListener(this))
            animator.start()
            fragment.alphaAnimator = animator
        }
    }
}

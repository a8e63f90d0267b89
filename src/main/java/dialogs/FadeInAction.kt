/*
 * Fades the view given to the constructor to alpha 1 over 175 ms after a 175 ms delay, only while
 * the fragment is still added; the view passed to invoke is not used.
 */
package dialogs

import android.view.View
import interpolators.Interpolators

class FadeInAction(
    private val view: View,
    private val header: CollapsingHeadFragment
) : (View) -> Unit
{
    override fun invoke(view: View) {
        if (header.isAdded) {
            this.view
                .animate()
                .setStartDelay(175L)
                .setDuration(175L)
                .setInterpolator(Interpolators.LINEAR)
                .alpha(1f)
                .setListener(null)
                .setUpdateListener(null)
                .start()
        }
    }
}

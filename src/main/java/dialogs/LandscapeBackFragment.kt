/*
 * A navigation fragment whose only animated view is a back button. The button scales in after a
 * delay that depends on a_2.q for the resources, and it fades and shrinks out on close. It is
 * tinted once the view has been laid out, either black or white depending on layout direction and
 * the activity's left inset. animatedViews is set before the base NavigationFragment's
 * onViewCreated runs.
 */
package dialogs

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.util.afterLaidOut
import app.ui.util.scaleInDelayed
import com.sellerex.id.R
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_navigation_landscape_back.*

open class LandscapeBackFragment : NavigationFragment() {

    final override val backButton: View? get() {
        return navigation_back_button
    }

    // The button fades and shrinks to zero over 300 ms; nothing happens when the layout has no
    // back button.
    final override fun animateCloseOut(view: View) {
        val button = backButton

        if (button != null) {
            button.animate()?.let { viewAnim ->
                viewAnim.alpha(0F)
                viewAnim.scaleX(0F)
                viewAnim.scaleY(0F)
                viewAnim.duration = 300L // ms
                viewAnim.interpolator = Interpolators.LINEAR_OUT
                viewAnim.start()
            }
        }
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_navigation_landscape_back, container, false)
    }

    // The delay is 500 ms when a_2.q returns true for these resources, and 300 ms otherwise.
    final override fun onShowAnimated(view: View) {
        backButton?.let { button ->
            if (a_2.q(this.resources)) {
                button.scaleInDelayed(500L)
            } else {
                button.scaleInDelayed(300L)
            }
        }
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // listOfNotNull gives an empty list when the layout has no back button.
        this.animatedViews = listOfNotNull(navigation_back_button)

        view.afterLaidOut {
            // The layout callback can arrive after the fragment has been removed, so the tint is
            // applied only while it is still added.
            if (this.isAdded) {
                navigation_back_button?.let { button ->
                    val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
                    // dark tint in RTL layouts or when the activity reports no left inset
                    if (isRtl || a_2.l(this)?.leftInset == 0) {
                        button.imageTintList = ColorStateList.valueOf(view.context.getColor(R.color.black))
                    } else {
                        button.imageTintList = ColorStateList.valueOf(view.context.getColor(R.color.white))
                    }
                }
            }
        }

        // The base call comes after animatedViews has been assigned.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        init {
            setOf(R.id.navigation_back_button)
        }
    }
}

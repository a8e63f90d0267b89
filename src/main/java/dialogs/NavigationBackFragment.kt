/*
 * A navigation fragment built on the same back-button layout, with the button typed as an
 * ImageButton. The button scales in after a delay chosen by a_2.q, and it fades and shrinks out on
 * close. It is tinted white as soon as the view is created, without waiting for layout.
 */
package dialogs

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import app.ui.util.scaleInDelayed
import com.sellerex.id.R
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_navigation_landscape_back.*

class NavigationBackFragment : NavigationFragment() {

    override val backButton: ImageButton? get() {
        return navigation_back_button
    }

    // The button fades and shrinks to zero over 300 ms with a linear-out interpolator; nothing
    // happens when there is no button.
    override fun animateCloseOut(view: View) {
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_navigation_landscape_back, container, false)
    }

    // The delay is 500 ms when a_2.q returns true for these resources, and 300 ms otherwise.
    override fun onShowAnimated(view: View) {
        backButton?.let { button ->
            if (a_2.q(this.resources)) {
                button.scaleInDelayed(500L)
            } else {
                button.scaleInDelayed(300L)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The list is empty when the layout has no back button, and it is set before the base
        // onViewCreated runs.
        this.animatedViews = listOfNotNull(backButton)

        // The tint is always white here, whatever the layout direction or inset.
        backButton?.imageTintList = ColorStateList.valueOf(view.context.getColor(R.color.white))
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

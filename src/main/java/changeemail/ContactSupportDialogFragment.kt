/*
 * Shows a support dialog whose container springs from 80% scale up to full size. Its positive
 * button logs an analytics click event and then dismisses the dialog with animation. The button
 * disables itself before dismissing, so a second tap cannot log the event twice.
 */
package changeemail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import analytics.Analytics
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import dialogs.BaseDialogFragment

class ContactSupportDialogFragment : BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_email_contact_player_support_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.positive_button)
            .setOnClickListener {
                Analytics.logEvent(
                    SupercellId.sharedServices.analytics,
                    "Change Email No Access to Current Email",
                    "click"
                )
                view.findViewById<Button>(R.id.positive_button).isEnabled = false
                animateDismiss()
            }
        val dialogContainer = view.findViewById<LinearLayout>(R.id.dialog_container)
        // The container shrinks to 0.8 on both axes before the springs grow it to 1.
        dialogContainer.scaleX = 0.8F
        dialogContainer.scaleY = 0.8F
        SpringAnimation(dialogContainer, DynamicAnimation.SCALE_X, 1F).apply {
            // A damping ratio of 0.3 is below 1, so the scale overshoots 1 and oscillates before
            // it settles.
            spring.dampingRatio = 0.3F
            spring.stiffness = 400F
            start()
        }
        // The Y axis gets its own animation with the same spring settings, so both axes grow in
        // step.
        SpringAnimation(dialogContainer, DynamicAnimation.SCALE_Y, 1F).apply {
            spring.dampingRatio = 0.3F
            spring.stiffness = 400F
            start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismissed() {

    }
}

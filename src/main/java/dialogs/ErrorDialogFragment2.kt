/*
 * Shows an error dialog with a single OK button. Its title, text and button label come from
 * fragment arguments, and its container springs in from 80% scale. Tapping OK starts the animated
 * dismiss. Once the dialog is dismissed, this fragment is passed to notifyDialogListeners on the
 * object that a_2.l returns, if there is one.
 */
package dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.asset.setTextKey
import com.sellerex.id.R
import io.sentry.android.ndk.a_2
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import kotlinx.android.synthetic.main.fragment_error_dialog.*

class ErrorDialogFragment2 : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_error_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = this.arguments?.getString("title")
        val text = this.arguments?.getString("text")
        val button = this.arguments?.getString("button")

        errorOkButton.setOnClickListener {
            // The button is disabled so that repeated taps cannot start the dismiss twice.
            errorOkButton.isEnabled = false
            animateDismiss()
        }

        // The container scales from 0.8 to 1 on both axes with damping 0.3 and stiffness 400.
        errorContainer.let { container ->
            container.scaleX = 0.8F
            container.scaleY = 0.8F

            SpringAnimation(container, DynamicAnimation.SCALE_X, 1F).apply {
                spring.setDampingRatio(0.3F)
                spring.setStiffness(400F)
            }.start()

            SpringAnimation(container, DynamicAnimation.SCALE_Y, 1F).apply {
                spring.setDampingRatio(0.3F)
                spring.setStiffness(400F)
            }.start()
        }

        // All three keys must be non-empty; if any one is missing, no label is set and the
        // layout's defaults stay.
        if (!title.isNullOrEmpty() &&
            !text.isNullOrEmpty() &&
            !button.isNullOrEmpty()) {
            errorTitleTextView.setTextKey(title, null)
            errorTextTextView.setTextKey(text, null)
            errorOkButton.setTextKey(button, null)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after the base dismissal; nothing is notified when a_2.l returns null.
        a_2.l(this)?.notifyDialogListeners(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

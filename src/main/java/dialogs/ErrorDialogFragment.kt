package dialogs

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import com.sellerex.id.R
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton
import io.sentry.android.ndk.a_2

/**
 * Shows a NormalizedError passed under the "error" argument key, then shrinks away when OK is
 * tapped.
 */
class ErrorDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_error_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without an error argument no texts are set, but the OK button still gets its click
        // handler below.
        arguments?.getParcelable<NormalizedError>(ARG_ERROR)?.let { error ->

            requireView().findViewById<TextView>(R.id.errorTitleTextView)?.let { errorTitleText ->
                setTextKey(errorTitleText, error.titleKey, null)
            }
            requireView().findViewById<TextView>(R.id.errorTextTextView)?.let { errorText ->
                val replacements = error.textReplacement?.let { arrayOf(it) } ?: emptyArray()
                setTextKeyWithReplacements(errorText, error.textKey, replacements, null)
            }
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)?.let { errorOkButton ->
                // A blank button key falls back to the generic button text
                setTextKey(errorOkButton, error.buttonKey.takeUnless { it.isBlank() } ?: "api_error_generic_btn", null)
            }
        }
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)?.setOnClickListener {
            // Disabling the button first stops a second tap during the dismiss animation from
            // dismissing again.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)?.isEnabled = false
            animateDismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.errorContainer).let { errorContainer ->
            errorContainer.scaleX = 0.8f
            errorContainer.scaleY = 0.8f

            SpringAnimation(errorContainer, DynamicAnimation.SCALE_X, 1f).apply {
                spring.setDampingRatio(0.3f)
                spring.setStiffness(400.0f)
                start()
            }
            SpringAnimation(errorContainer, DynamicAnimation.SCALE_Y, 1f).apply {
                spring.setDampingRatio(0.3f)
                spring.setStiffness(400.0f)
                start()
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Listeners are notified only after super.onDismiss and only when a_2.l returns non-null.
        a_2.l(this)?.let {
            it.notifyDialogListeners(this)
        }
    }

    companion object {
        private val ARG_ERROR = "error"

        fun newInstance(error: NormalizedError) = ErrorDialogFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_ERROR, error) }
        }
    }
}

/*
 * Shows a popup asking the user to confirm changing the address passed in the "currentEmailKey"
 * argument, and reports the outcome through resultCallback. onViewCreated builds the UI only when
 * that argument is present. It fills the title with the formatted address in gray, wires both
 * buttons and springs the dialog container up from 80% scale. The negative button reports NEGATIVE
 * at once. The positive button, through PositiveClickListener, starts a PIN authentication for the
 * address and reports POSITIVE with the String result. Each button disables itself when clicked.
 */
package changeemail

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.asset.setTextKeyWithReplacements
import app.ui.util.EmailValidator
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.ButtonChoice
import io.sentry.android.ndk.a_2

class ChangeEmailDialogFragment : BaseDialogFragment() {
    /**
     * Receives this dialog, the chosen button, the address and the authentication result, which is
     * null for the negative choice.
     */
    internal var resultCallback: ((ChangeEmailDialogFragment, ButtonChoice, String, String?) -> Unit)? = null
    /**
     * Alias for resultCallback: reads and writes go straight through to the same field.
     */
    internal var callback
        get() = resultCallback
        set(value) { resultCallback = value }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_email_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A tap on the root view closes the dialog with animation and calls no resultCallback.
        view.setOnClickListener {
            animateDismiss()
        }

        // Without the argument, no title, button listeners or scale animation are set up, so only
        // the root tap can close the dialog.
        arguments?.getString("currentEmailKey")?.let { currentEmailKey ->
            view.findViewById<TextView>(R.id.title)?.setTextKeyWithReplacements(
                    "account_settings_change_email_popup_title", Pair("email address", SpannableStringBuilder().apply {
                        // Only the inserted address gets the gray span, and EXCLUSIVE_EXCLUSIVE
                        // keeps that color from spreading to text added at either edge.
                        append(EmailValidator.formatEmail(currentEmailKey), ForegroundColorSpan(resources.getColor(R.color.gray40, null)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    })
            )

            view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).setOnClickListener {
                SupercellId.sharedServices.analytics.trackAction("Change Email Progress Step 1", "click")
                view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)?.isEnabled = false
                // Null is passed as the result because no authentication was started on this path.
                resultCallback?.invoke(this, ButtonChoice.NEGATIVE, currentEmailKey, null)
                animateDismiss()
            }

            // The listener keeps the root view so it can find and disable the positive button
            // itself.
            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).setOnClickListener(PositiveClickListener(this, view, currentEmailKey))

            view.findViewById<LinearLayout>(R.id.dialog_container)?.let { dialogContainerView ->
                dialogContainerView.scaleX = 0.8f
                dialogContainerView.scaleY = 0.8f

                // Each axis springs from 0.8 to 1 on its own. A damping ratio of 0.3, well below
                // 1, makes the scale overshoot and bounce before it settles.
                val scaleX = SpringAnimation(dialogContainerView, DynamicAnimation.SCALE_X, 1f)
                scaleX.spring.dampingRatio = 0.3f
                scaleX.spring.stiffness = 400f
                scaleX.start()

                val scaleY = SpringAnimation(dialogContainerView, DynamicAnimation.SCALE_Y, 1f)
                scaleY.spring.dampingRatio = 0.3f
                scaleY.spring.stiffness = 400f
                scaleY.start()
            }
        }
    }

    override fun onDismissed() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Handles the positive choice. The fragment is passed in so the result lambdas can reach
     * resultCallback and close that dialog.
     */
    class PositiveClickListener(private val dialog:ChangeEmailDialogFragment, val view: View, val email: String): View.OnClickListener {
        override fun onClick(pView: View) {
            SupercellId.sharedServices.analytics.trackAction("Change Email Progress Step 1", "click")
            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)?.isEnabled = false

            // The action string names what the PIN authorizes, and ChangeEmailPinFragment passes
            // the same string when it completes the authentication.
            val call = SupercellId.sharedServices.api.pinAuthentication.startPinAuthentication(email, "account/identifier.change")
            // The String lambda reports POSITIVE with the address and that result, then closes the
            // dialog with animation.
            a_2.J(call) { result: String ->
                dialog.resultCallback?.invoke(dialog, ButtonChoice.POSITIVE, email, result)
                dialog.animateDismiss()
            }

            // The exception lambda closes the dialog at once without animation or resultCallback.
            // It then passes the error to showError on the object a_2.l returns for the dialog, if
            // that object is non-null.
            a_2.g(call) { e: Exception ->
                dialog.dismiss()
                a_2.l(dialog)?.showError(e)
            }
        }
    }
}

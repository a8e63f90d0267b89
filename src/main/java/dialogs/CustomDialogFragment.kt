/*
 * Dialog that inflates a caller-chosen layout into a shared frame, springs its container in from
 * 80% scale, and can fill title, text and button from string arguments. The layout resource id
 * comes from the "custom_view" argument, and nothing is built when there are no arguments. In
 * onViewCreated, viewCreatedCallback runs first with the inflated view, so callers can set up
 * their custom content. The single button runs confirmCallback before the dismiss animation. On
 * dismiss, the object that a_2.l returns for this fragment, if any, is passed this fragment
 * through notifyDialogListeners.
 */
package dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.asset.setText
import app.asset.setTextKey
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton
import io.sentry.android.ndk.a_2

internal class CustomDialogFragment : BaseDialogFragment() {

    var viewCreatedCallback: ((CustomDialogFragment, View) -> Unit)? = null
    var confirmCallback: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val arguments = this.arguments
        // Without arguments no view is created and null is returned.
        if (arguments != null) {

            val customView = arguments.getInt("custom_view")

            val dialogView = inflater.inflate(R.layout.fragment_custom_dialog, container, false)
            val customViewLayout = dialogView.findViewById<FrameLayout>(R.id.custom_view)
            // Passing true attaches the custom layout as a child of the custom_view frame inside
            // the shared dialog layout.
            inflater.inflate(customView, customViewLayout, true)

            return dialogView
        }

        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.viewCreatedCallback?.invoke(this, view)
        val arguments = this.arguments
        val titleKey = arguments?.getString("title")
        val bodyKey = arguments?.getString("text")
        val dismissKey = arguments?.getString("button")

        val dismissButton = view.findViewById(R.id.button) as WidthAdjustingMultilineButton
        dismissButton.setOnClickListener {
            // Disabling first means a second tap during the dismiss animation does not run
            // confirmCallback again.
            dismissButton.isEnabled = false
            this.confirmCallback?.invoke()
            this.animateDismiss()
        }

        val container = view.findViewById(R.id.container) as LinearLayout
        container.scaleX = 0.8f
        container.scaleY = 0.8f

        // Both axes get the same spring, with damping 0.3 and stiffness 400, so the container
        // grows from 0.8 to 1 with an overshoot and bounce before it settles.
        val animX = SpringAnimation(container, DynamicAnimation.SCALE_X, 1F)
        val springForceX = animX.spring
        springForceX.setDampingRatio(0.3f)
        val springForceX2 = animX.spring
        springForceX2.setStiffness(400.0f)
        animX.start()

        val animY = SpringAnimation(container, DynamicAnimation.SCALE_Y, 1F)
        val springForceY = animY.spring
        springForceY.setDampingRatio(0.3f)
        val springForceY2 = animY.spring
        springForceY2.setStiffness(400.0f)
        animY.start()

        // Texts are set only when all three keys are non-empty; if any one is missing or empty,
        // none are set and the layout keeps its own texts.
        if (!(titleKey.isNullOrEmpty() || bodyKey.isNullOrEmpty() || dismissKey.isNullOrEmpty())) {
            val titleView = view.findViewById(R.id.title) as TextView
            // Title and button text go through setTextKey with a null third argument, while the
            // body string is passed to setText.
            setTextKey(titleView, titleKey, null)

            val messageView = view.findViewById(R.id.text) as TextView
            setText(messageView, bodyKey)

            val dismissButton = view.findViewById(R.id.button) as WidthAdjustingMultilineButton
            setTextKey(dismissButton, dismissKey, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A null result skips the notification, and the dismiss still completes.
        val activity = a_2.l(this)
        activity?.notifyDialogListeners(this)
    }
}

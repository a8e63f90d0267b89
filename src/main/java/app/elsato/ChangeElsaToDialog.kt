/*
 * Shows a dialog with the account protection reset heading and three buttons (cancel, reset and
 * deactivate). Each button tracks a click, disables itself, reports its ProtectionAction through
 * actionCallback and then animates the dialog away. A tap on the root view also closes the dialog,
 * but it never calls the callback. When the view is created, the dialog container springs in from
 * 80% scale. The owner must set actionCallback before a button is pressed; if it is null, the
 * choice is dropped but the dialog still closes.
 */
package app.elsato

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.asset.setTextKey
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment

class ChangeElsaToDialog: BaseDialogFragment() {
  /**
   * Receives this dialog and the chosen action; if it is null, the buttons only close the dialog.
   */
  var actionCallback: ((dialog: ChangeElsaToDialog, protectionAction: ProtectionAction) -> Unit)? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_change_account_protection_dialog, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Closing from here reports nothing, so the owner gets no CANCEL when the dialog is dismissed
    // this way.
    view.setOnClickListener { animateDismiss() }

    view.findViewById<TextView>(R.id.title).setTextKey("account_protection_reset_dialog_heading", null)

    view.findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).setOnClickListener {
      SupercellId.sharedServices.analytics.trackEvent("Change Account Protection Dialog", "click")
      // The button is disabled before the callback runs, so a second tap during the dismiss
      // animation cannot report the action twice.
      view.findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).isEnabled = false
      actionCallback?.invoke(this, ProtectionAction.CANCEL)
      animateDismiss()
    }

    view.findViewById<WidthAdjustingMultilineButton>(R.id.reset_button).setOnClickListener {
      SupercellId.sharedServices.analytics.trackEvent("Change Account Protection Dialog", "click")
      view.findViewById<WidthAdjustingMultilineButton>(R.id.reset_button).isEnabled = false
      actionCallback?.invoke(this, ProtectionAction.RESET)
      animateDismiss()
    }

    view.findViewById<WidthAdjustingMultilineButton>(R.id.deactivate_button).setOnClickListener {
      SupercellId.sharedServices.analytics.trackEvent("Change Account Protection Dialog", "click")
      view.findViewById<WidthAdjustingMultilineButton>(R.id.deactivate_button).isEnabled = false
      actionCallback?.invoke(this, ProtectionAction.DEACTIVATE)
      animateDismiss()
    }

    // animate dialog appearance
    val dialogContainer: LinearLayout = view.findViewById(R.id.dialog_container)
    // Starting at 0.8 lets both springs grow the container to full size. A damping ratio of 0.3,
    // below 1, makes the scale overshoot 1 and bounce before it settles.
    dialogContainer.scaleX = 0.8f
    dialogContainer.scaleY = 0.8f
    SpringAnimation(dialogContainer, DynamicAnimation.SCALE_X, 1F).apply {
      spring.dampingRatio = 0.3f
      spring.stiffness = 400f
      start()
    }
    SpringAnimation(dialogContainer, DynamicAnimation.SCALE_Y, 1F).apply {
      spring.dampingRatio = 0.3f
      spring.stiffness = 400f
      start()
    }
  }

  override fun onDismissed() {

  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}

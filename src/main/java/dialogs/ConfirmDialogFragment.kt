/*
 * Confirm dialog whose cancel and OK buttons report NEGATIVE or POSITIVE through resultCallback,
 * in that order before the dismiss animation starts.
 */
package dialogs

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class ConfirmDialogFragment : ConfirmDialogFragment2() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cancelButton = view.findViewById(R.id.cancelButton) as WidthAdjustingMultilineButton
        cancelButton.setOnClickListener {
            // A disabled button ignores further taps, so one dialog reports at most one choice
            // from this button while it animates out.
            cancelButton.isEnabled = false
            val callback = this.resultCallback
            callback?.invoke(this, ButtonChoice.NEGATIVE)
            this.animateDismiss()
        }

        val okButton = view.findViewById(R.id.okButton) as WidthAdjustingMultilineButton
        okButton.setOnClickListener {
            okButton.isEnabled = false
            val callback = this.resultCallback
            callback?.invoke(this, ButtonChoice.POSITIVE)
            this.animateDismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Must be set before the user taps; if it is null, a tap only dismisses without reporting
     * anything.
     */
    var resultCallback: ((dialog: ConfirmDialogFragment, result: ButtonChoice) -> Unit)? = null
}

/*
 * A dialog that turns a back press into the owner's onConfirm callback, followed by its animated
 * dismiss.
 */
package dialogs

import android.app.Dialog
import androidx.fragment.app.FragmentActivity

class ConfirmDialogWindow(
    val owner: ConfirmDialogFragment2,
    activity: FragmentActivity,
    theme: Int
) : Dialog(activity, theme) {

    override fun onBackPressed() {
        owner.onConfirm?.invoke(owner)
        owner.animateDismiss()
    }
}

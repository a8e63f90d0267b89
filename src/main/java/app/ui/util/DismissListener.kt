/*
 * On dismissal, clears the dialog reference kept by the action's owner, so the owner no longer
 * holds that dialog.
 */
package app.ui.util

import android.content.DialogInterface

class DismissListener(val owner: ShowErrorDialogAction) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface) {
        owner.owner.dialogRef = null
    }

}

/*
 * When the bottom sheet dialog appears, its Material sheet container is set to expanded, allowed
 * to hide, and told to skip the collapsed state.
 */
package dialogs

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class BottomSheetShowListener(private val bottomSheetDialog: BottomSheetDialog) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface) {
        // If the dialog has no view with that id, the nullable cast yields null and the sheet is
        // left as it is.
        val bottomSheet = this.bottomSheetDialog.findViewById(R.id.design_bottom_sheet) as FrameLayout?
        bottomSheet?.let { layout ->
            val sheetBehavior = BottomSheetBehavior.from(layout)
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            val skipCollapsedBehavior = BottomSheetBehavior.from(layout)
            skipCollapsedBehavior.setSkipCollapsed(true)
            val hideableBehavior = BottomSheetBehavior.from(layout)
            hideableBehavior.setHideable(true)
        }
    }
}

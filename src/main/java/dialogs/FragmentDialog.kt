/*
 * Dialog whose back press calls the owning fragment's animateDismiss, so back fades the view out
 * before dismissing instead of cancelling at once.
 */
package dialogs

import android.app.Dialog
import androidx.fragment.app.FragmentActivity

class FragmentDialog(val fragment: BaseDialogFragment, activity: FragmentActivity, themeResId: Int) : Dialog(
    activity, themeResId) {
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        fragment.animateDismiss()
    }
}

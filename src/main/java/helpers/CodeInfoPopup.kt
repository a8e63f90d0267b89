package helpers

import android.view.View
import app.ui.util.ViewExtensions
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import dialogs.InfoDialogFragment
import io.sentry.android.ndk.a_2

/** Shows the popup that explains the own friend code, next to the tapped view. */
fun showCodeInfoPopup(activity: MainActivity, anchor: View) = activity.showDialog(
    InfoDialogFragment.Factory.newInstance(ViewExtensions.frameOnScreen(anchor), R.layout.my_code_info_dialog_content, a_2.q(activity.resources)),
    "popupDialog"
)

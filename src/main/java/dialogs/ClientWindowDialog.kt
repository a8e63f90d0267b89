/*
 * Dialog that reports its start and stop to static window-client hooks; onStop is final and
 * reports before calling super.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import com.sellerex.id.SupercellId

open class ClientWindowDialog constructor(activity: Activity, themeResId: Int) :
  Dialog(activity, themeResId) {
  
  override fun onStart() {
    super.onStart()
    SupercellId.onWindowClientStart()
  }

  final override fun onStop() {
    SupercellId.onWindowClientStop()
    super.onStop()
  }
}

/*
 * Records a "Settings" / "click" analytics event through the shared services whenever it is
 * invoked with a logout dialog.
 */
package app.profile

import analytics.Analytics
import com.sellerex.id.SupercellId
import dialogs.LogoutDialogFragment

object SettingsClickLogger : Function1<LogoutDialogFragment, Unit> {

    override fun invoke(dialog: LogoutDialogFragment) {
        Analytics.trackEvent(SupercellId.sharedServices.analytics, "Settings", "click")
    }


}

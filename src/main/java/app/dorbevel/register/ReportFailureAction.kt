/*
 * Shows the exception through the activity from l() on the pin fragment, and does nothing when
 * that activity is null.
 */
package app.dorbevel.register

import io.sentry.android.ndk.l

object ReportFailureAction:Function2<EnterPinFragment,Exception,Unit>{
    override fun invoke(pin:EnterPinFragment,e:Exception):Unit{
        val activity = pin.l()
        if (activity != null) {
            activity.showError(e, null)
        }
    }
}

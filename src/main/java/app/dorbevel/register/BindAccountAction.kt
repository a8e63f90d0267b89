/*
 * Binds the account by passing the BoundScidToken's bind token and SCID token, the register flow's
 * email (which may be null) and true to SupercellId.bindAccount. The resulting task goes to H with
 * this pin fragment and two lambdas.
 */
package app.dorbevel.register

import com.sellerex.id.SupercellId
import io.sentry.android.ndk.H
import io.sentry.android.ndk.l
import app.id.model.ScidToken

object BindAccountAction:Function2<EnterPinFragment,ScidToken.BoundScidToken,Unit>{
    override fun invoke(pin:EnterPinFragment,data:ScidToken.BoundScidToken):Unit{
        val bindAccountTask = SupercellId.bindAccount(data.bindToken,data.scidToken,pin.registerFlowFragment?.email, true)
                bindAccountTask.H(pin,
            {
                // The first lambda clears the pending registration and updates and resets shared
                // services before it advances the register flow.
                fragment, _ ->
                SupercellId.clearPendingRegistration()
                SupercellId.updateSharedServices()
                SupercellId.getSharedServices().reset()
                fragment.registerFlowFragment?.goToNextPage()
                Unit},
            {fragment, e ->
                val activity = fragment.l()
                if (activity != null) {
                    activity.showError(e, null)
                }
                Unit}
        )

    }
}

/*
 * Clears the pending registration, refreshes and then resets the shared services, and advances the
 * flow; the string result is ignored.
 */
package app.register.email

import com.sellerex.id.SupercellId

internal object ResetRegistrationAction : Function2<RegisterEnterPinFragment, String, Unit> {
    override operator fun invoke(fragment: RegisterEnterPinFragment, result: String) {
        SupercellId.clearPendingRegistration()
        SupercellId.updateSharedServices()
        SupercellId.sharedServices.reset()
        fragment.registerFlow?.goToNextPage()
    }
}

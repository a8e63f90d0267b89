package app.profile

import app.id.model.SetProfileResponse
import com.sellerex.id.SupercellId
import kotlinx.coroutines.Deferred

/**
 * Sets the profile's forcedOfflineStatus to the inverse of flag, the online-status switch's state.
 */
class FlaggedRequest(val flag: Boolean) : () -> Deferred<SetProfileResponse> {
    override fun invoke(): Deferred<SetProfileResponse> {
        return SupercellId.sharedServices.profileState()
            .updateProfile(
                forcedOfflineStatus = (!flag)
            )
    }
}

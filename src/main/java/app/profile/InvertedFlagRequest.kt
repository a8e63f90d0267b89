/*
 * Builds a profile update that sends blockIncomingFriendRequests as the negation of flag,
 * returning the deferred response each time it is invoked.
 */
package app.profile

import app.id.model.SetProfileResponse
import com.sellerex.id.SupercellId
import kotlinx.coroutines.Deferred

/**
 * Inverted: flag true (friend requests received) sends blockIncomingFriendRequests = false.
 */
class InvertedFlagRequest(val flag: Boolean) : () -> Deferred<SetProfileResponse> {
    override fun invoke(): Deferred<SetProfileResponse> {
        return SupercellId.sharedServices.profileState().updateProfile(
            blockIncomingFriendRequests = (!flag),
        )
    }
}

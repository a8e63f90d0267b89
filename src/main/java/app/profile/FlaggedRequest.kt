package app.profile

import com.sellerex.id.SupercellId

/**
 * Loads the profile with valueDeprecated set to the inverse of flag.
 */
class FlaggedRequest(val flag: Boolean) : () -> IdAccount {
    override fun invoke(): IdAccount {
        return SupercellId.sharedServices.profileApi()
            .loadProfile(
                valueDeprecated = (!flag)
            )
    }
}

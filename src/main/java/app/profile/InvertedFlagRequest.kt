package app.profile

import com.sellerex.id.SupercellId

/**
 * Inverted: flag true sends optOutFromEmailsMarketing = false.
 */
class InvertedFlagRequest(val flag: Boolean) : () -> IdAccount {
    override fun invoke(): IdAccount {
        return SupercellId.sharedServices.profileApi().loadProfile(
            optOutFromEmailsMarketing = (!flag),
        )
    }
}

package app.friends2

import app.id.model.PublicProfile
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.publicprofile.PublicProfileFragment

class ProfileLoadedHandler : (PublicProfileFragment, PublicProfile) -> Unit {
    override fun invoke(fragment: PublicProfileFragment, profile: PublicProfile) {
        val currentState = fragment.profileState

        // Keeps a relationship status that is already known, so the newly loaded profile does not
        // drop it.
        val newState = if (currentState is ProfileState.ProfileStateWithRelationship) ProfileState.ProfileStateWithRelationship(
            profileState = ProfileState.ProfileStateLoaded(profile),
            relationshipStatus = currentState.relationshipStatus
        ) else ProfileState.ProfileStateLoaded(profile)

        fragment.renderProfile(newState)
        
        // The account listener runs again after rendering, only when an account is signed in.
        val account = SupercellId.sharedServices.accountManager.account
        if (account != null) {
            fragment.accountListener(account)
        }
    }
}

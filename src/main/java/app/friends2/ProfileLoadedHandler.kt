/*
 * Runs when a public profile has loaded. It wraps the profile in a ServerRelationship, keeps any
 * pending LocalChangeRelationship's relationship on top of that, renders the result, and then
 * reruns the account listener.
 */
package app.friends2

import app.id.model.PublicProfile
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.publicprofile.PublicProfileFragment

class ProfileLoadedHandler : (PublicProfileFragment, PublicProfile) -> Unit {
    override fun invoke(fragment: PublicProfileFragment, profile: PublicProfile) {
        val currentState = fragment.profileState
        // Example: after a cancel set LocalChange(old, Strangers), a new load gives
        // LocalChange(Server(profile), Strangers), so the local status survives the refresh.
        val newState = if (currentState is Relationship.LocalChangeRelationship) Relationship.LocalChangeRelationship(
            Relationship.ServerRelationship(profile),
            currentState.relationship
        ) else Relationship.ServerRelationship(profile)
        fragment.renderProfile(newState)

        // The presence listener runs again after rendering, only when presences are known.
        val presences = SupercellId.sharedServices.presenceStore.value
        if (presences != null) {
            fragment.accountListener(presences)
        }
    }
}

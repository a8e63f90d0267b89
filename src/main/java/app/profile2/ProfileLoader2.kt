/*
 * Loads the profile stored under profileId in the IdProfiles preferences, resets the repository
 * from it, and sets the onboarding badge to whether that profile is empty.
 */
package app.profile2

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import org.json.JSONException
import org.json.JSONObject

internal class ProfileLoader2(
    private val owner: ProfileRepository
) : Function0<Unit?> {

    override fun invoke(): Unit? {
        // Yields null when nothing is stored or the JSON fails to parse, leaving the repository
        // and badge untouched.
        return owner.context.getSharedPreferences("IdProfiles", 0)?.getString(owner.profileId, null)?.let {
            val idProfileFromJson = try {
                IdProfile(JSONObject(it))
            } catch (ignored: JSONException) {
                null
            }
            if (idProfileFromJson != null) {
                owner.update(ProfileRepository.ProfileAction.ResetFromPersistentStorage(idProfileFromJson))
                SupercellId.sharedServices.notificationBadgeStore.update(NotificationBadgeStore.NotificationBadgeAction.SetNeedsOnboardingTo(idProfileFromJson.isEmpty()))
            } else {
                null
            }
        }
    }

}

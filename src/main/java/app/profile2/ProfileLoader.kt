/*
 * Builds a map from scid to shared profile for the given account ids, combining profiles saved as
 * JSON in the "IdProfiles" preferences with those already in the repository's in-memory cache.
 */
package app.profile2

import android.content.Context
import account.linking.SharedProfile
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.ProfileImage
import org.json.JSONException
import org.json.JSONObject

internal class ProfileLoader(
    val context: Context,
    val accountIds: List<String>
) : Function0<Map<String, SharedProfile>> {

    override fun invoke(): Map<String, SharedProfile> {
        val prefs = context.getSharedPreferences("IdProfiles", Context.MODE_PRIVATE)
        // If no preferences object comes back, the load simply yields no stored profiles.
        val deserializedProfiles: List<SharedProfile> = prefs?.run {
            accountIds.mapNotNull { accountId ->
                getString(accountId, null)?.let {
                    try {
                        val profile = IdProfile(JSONObject(it))
                        // A profile whose account has no scid is dropped, because the scid is the
                        // key of the result.
                        profile.account.scid?.let {
                            SharedProfile(
                                it,
                                profile.name,
                                profile.email,
                                ProfileImage.factory.create(
                                    profile.avatarImage, profile.imageURL
                                ),
                                profile.connectedSystems
                            )
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON skips only that id instead of failing the whole load.
                        null
                    }
                }
            }
        } ?: emptyList()

        // The cache is looked up by account id, but the result is keyed by each profile's scid, so
        // for ids [a, b] the keys are the scids of those profiles, not a and b.
        val cacheProfiles = accountIds.mapNotNull {
            ProfileRepository.profileCache[it]
        }

        // Profiles read from preferences replace cached ones with the same scid.
        val merged = (cacheProfiles + deserializedProfiles).mapNotNull { profile ->
            profile.scid?.let { it to profile }
        }.toMap()

        return merged
    }

}

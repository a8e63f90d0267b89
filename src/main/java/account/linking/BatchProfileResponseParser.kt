/*
 * Turns a batch profile response into one Either per top-level key, in the order that names()
 * yields them. Each value is an object with an ok flag. When ok is true, its data object becomes a
 * SharedProfile. Otherwise the entry becomes an IdApiCallError.
 */
package account.linking

import app.ui.util.Either
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.ProfileImage
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses the batch profile response. For each SCID/account key in the response map, extracts
 * a successful [SharedProfile] if the sub-response indicates success, otherwise an
 * [IdApiCallError] with the server-provided error code (`generic` when missing).
 */
internal class BatchProfileResponseParser(private val repository: AuthApiClient2) :
    (JSONObject) -> List<Either<SharedProfile, IdApiCallError>> {

    override fun invoke(data: JSONObject): List<Either<SharedProfile, IdApiCallError>> {
        // names() returns null for an empty object, so the fallback array yields an empty list
        // instead of a crash.
        val keys = data.names() ?: JSONArray()
        val profiles = mutableListOf<Either<SharedProfile, IdApiCallError>>()
        for (i in 0 until keys.length()) {
            val scid = keys.getString(i)
            val response = data.getJSONObject(scid)
            // getBoolean throws when ok is missing or not a boolean, so one malformed entry fails
            // the whole batch.
            val result: Either<JSONObject, IdApiCallError> = if (response.getBoolean("ok")) {
                Either.Left(response.getJSONObject("data"))
            } else {
                Either.Right(IdApiCallError(response.optString("error", "generic")))
            }
            // The intermediate Either keeps the ok check apart from model building, and errors
            // pass through unchanged.
            profiles += when (result) {
                is Either.Left -> {
                    val profile = result.value
                    // JSON null is filtered before each String cast, so a null or non-string name,
                    // email or image field becomes Kotlin null.
                    Either.Left(
                        SharedProfile(
                            scid = profile.getString("scid"),
                            name = profile.opt("name").takeIf { it != JSONObject.NULL } as? String,
                            email = profile.optJSONObject("identifier")
                                ?.opt("value")?.takeIf { it != JSONObject.NULL } as? String,
                            profileImage = ProfileImage.ProfileImageFactory().create(
                                profile.opt("avatarImage").takeIf { it != JSONObject.NULL } as? String,
                                profile.opt("imageURL").takeIf { it != JSONObject.NULL } as? String
                            ),
                            connectedSystems = profile.optJSONArray("applications")?.let { applications ->
                                (0 until applications.length()).mapNotNull { index ->
                                    applications.optJSONObject(index)?.let { IdConnectedSystem(it) }
                                }
                            } ?: emptyList()
                        )
                    )
                }
                is Either.Right -> Either.Right(result.value)
            }
        }
        return profiles
    }
}

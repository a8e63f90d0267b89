/*
 * Writes one IdProfile as a JSON string into the IdProfiles preferences file, keyed by the
 * repository's profile id. The profile becomes a nested object: account identifiers at the top
 * level, name and image fields grouped with their change-allowed times, lists of available and
 * connected systems, and optional email and recovery sections. Nullable fields are written only
 * when present, through let blocks or putOpt, which in org.json skips null values. The call
 * returns the result of the debug log line.
 */
package app.profile2

import android.content.Context
import android.util.Log
import com.sellerex.id.model.IdProfile
import org.json.JSONArray
import org.json.JSONObject

class ProfileSaver(private val store: ProfileRepository, private val profileState: IdProfile) : () -> Any? {

    override fun invoke(): Any? {
        // Only this profile id's entry is replaced; other profiles in the same file keep their
        // entries.
        val editor = store.context.getSharedPreferences("IdProfiles", Context.MODE_PRIVATE).edit()
        val profileId = store.profileId
        val json = JSONObject().apply {
            val account = profileState.account
            account.scid?.let {
                put("scid", it)
            }

            // An app account contributes two top-level keys: the app's key form and the account
            // string.
            account.appAccount?.let { appAccount ->
                put("app", appAccount.app.toKey())
                put("appAccount", appAccount.account)
            }

            profileState.name?.let { name ->
                val nameJson = JSONObject()
                nameJson.put("name", name)
                nameJson.put("changeAllowed", profileState.nameChangeAllowed.time)
                put("name", nameJson)
            }
            profileState.avatarImage?.let { avatarImage ->
                val avatarJson = JSONObject()
                avatarJson.put("image", avatarImage)
                put("avatarImage", avatarJson)
            }
            profileState.imageURL?.let { imageURL ->
                val imageJson = JSONObject()
                imageJson.put("URL", imageURL)
                // imageId and imageChangeAllowed are written only when imageURL is present, since
                // they sit inside its nested object.
                imageJson.put("imageId", profileState.imageId)
                imageJson.put("changeAllowed", profileState.imageChangeAllowed.time)
                put("imageURL", imageJson)
            }
            profileState.underReviewImageURL?.let { underReviewImageURL ->
                val underReviewImageJson = JSONObject()
                underReviewImageJson.put("URL", underReviewImageURL)
                underReviewImageJson.put("imageId", profileState.underReviewImageId)
                put("underReviewImageURL", underReviewImageJson)
            }

            // putOpt leaves these keys out entirely when the value is null.
            putOpt("qrCodeURL", profileState.qrCodeURL)

            putOpt("universalLink", profileState.universalLink)

            put("forcedOfflineStatus", profileState.forcedOfflineStatus)
            put("blockIncomingFriendRequests", profileState.blockIncomingFriendRequests)

            val avaliableSystemsJson = JSONArray()

            for (system in profileState.availableSystems) {
                val systemJson = JSONObject()
                systemJson.put("system", system.name)
                systemJson.put("new", system.isNew)

                // A store link becomes an appStoreLinks object whose only key is android.
                system.appStoreLink?.let { appStoreLink ->
                    val appStoreLinksJson = JSONObject()
                    appStoreLinksJson.put("android", appStoreLink)
                    systemJson.put("appStoreLinks", appStoreLinksJson)
                }
                systemJson.putOpt("deeplink", system.deepLink)
                systemJson.putOpt("seasonPassDeeplink", system.seasonPassDeepLink)

                // A season becomes an object with startTime and endTime taken from the .time
                // values of its bounds; with no season there is no season key.
                systemJson.putOpt("season", system.season?.let { season ->
                    JSONObject().apply {
                        put("startTime", season.start.time)
                        put("endTime", season.end.time)
                    }
                })


                avaliableSystemsJson.put(systemJson)
            }
            put("availableSystems", avaliableSystemsJson)

            val connectedSystemsJson = JSONArray()

            for (connectedSystem in profileState.connectedSystems) {
                val connectedSystemJson = JSONObject()
                // Written under the keys that IdConnectedSystem's JSON constructor reads back.
                connectedSystemJson.put("system", connectedSystem.game)
                // Nickname, level and score are each written only when non-null.
                connectedSystem.nickname?.let { nickname ->
                    connectedSystemJson.put("nickname", nickname)

                }
                connectedSystem.level?.let {
                    connectedSystemJson.put("level", it)
                }
                connectedSystem.score?.let {
                    connectedSystemJson.put("score", it)
                }

                connectedSystemsJson.put(connectedSystemJson)
            }
            put("connectedSystems", connectedSystemsJson)

            put("supportTier", profileState.supportTier)
            put("hasDorbeVelAccountsConnected", profileState.hasDorbeVelAccountsConnected)

            // The email is saved under identifier, wrapped in an object with a single value key.
            putOpt("identifier", profileState.email?.let {
                JSONObject().apply {
                    put("value", it)
                }
            })

            putOpt("elsaTo", profileState.elsaTo?.let { elsaTo ->
                JSONObject().apply {
                    put("remainingCodes", elsaTo.remainingCodes)
                    // When elsaTo exists, recoveryIdentifier is always added, as an empty object
                    // if both type and value are null.
                    putOpt("recoveryIdentifier", JSONObject().apply {
                        putOpt("type", elsaTo.type)
                        putOpt("value", elsaTo.value)
                    })
                }
            })

            putOpt("conf", profileState.conf)
        }



        // The whole profile is stored as one JSON string; apply writes to disk in the background
        // without reporting failure.
        editor.putString(profileId, json.toString())

        editor.apply()
        return Log.d("ProfileStorage", "saved to persistent storage ${store.profileId}")
    }
}

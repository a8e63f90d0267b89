/*
 * Parses another account's public profile from a flat JSON object, with the name and both image
 * strings at top level; ProfileImage.ProfileImageFactory combines the two image strings into one
 * ProfileImage. Optional strings go through the file-private jsonValue, so a JSON null or a wrong
 * type becomes null. A missing relationship object means Strangers, and a missing presence stays
 * null. Both system arrays are read with getJSONArray, so a profile lacking either key throws
 * JSONException.
 */
package app.id.model

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.IdSystem
import com.sellerex.id.model.ProfileImage
import org.json.JSONException
import org.json.JSONObject

data class PublicProfile(
        val account: IdSocialAccount,
        val name: String?,
        val image: ProfileImage,
        val qrCodeUrl: String?,
        val universalLink: String?,
        val relationship: IdRelationshipStatus,
        val availableSystems: List<IdSystem>?,
        val connectedSystems: List<IdConnectedSystem>?,
        val presence: IdPresenceStatusOld?,
        val blockIncomingFriendRequests: Boolean
) {
    /**
     * blockIncomingFriendRequests falls back to false when it is absent or not a boolean.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
            account = IdSocialAccount.Parser.fromJson(data),
            name = data.opt("name")?.jsonValue<String>(),
            image = ProfileImage.ProfileImageFactory().create(
                    data.opt("avatarImage")?.jsonValue<String>(),
                    data.opt("imageURL")?.jsonValue<String>()),
            qrCodeUrl = data.opt("qrCodeURL")?.jsonValue<String>(),
            universalLink = data.opt("universalLink")?.jsonValue<String>(),
            relationship = data.optJSONObject("relationship")
                    ?.let(IdRelationshipStatus.Parser::fromJson) ?: IdRelationshipStatus.Strangers,
            availableSystems = data.getJSONArray("availableSystems").let { availableSystemsArray ->
                (0 until availableSystemsArray.length()).mapNotNull {
                    // Each element that is a JSON object is passed to the IdSystem constructor;
                    // other elements are dropped, so [{...}, 5, null] yields one system.
                    availableSystemsArray.optJSONObject(it)?.let(::IdSystem)
                }
            },
            connectedSystems = data.getJSONArray("connectedSystems").let { connectedSystemsArray ->
                (0 until connectedSystemsArray.length()).mapNotNull {
                    // Filtered the same way as availableSystems, so neither list is null once
                    // parsing succeeds.
                    connectedSystemsArray.optJSONObject(it)?.let(::IdConnectedSystem)
                }
            },
            presence = data.optJSONObject("presence")?.let(::IdPresenceStatusOld),
            blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests")?.jsonValue<Boolean>()
                    ?: false
    )

    /**
     * Prefixes the output with IdPublicProfile instead of the class name.
     */
    override fun toString(): String =
            "IdPublicProfile(account=$account, name=$name, image=$image, qrCodeUrl=$qrCodeUrl, " +
                    "universalLink=$universalLink, relationship=$relationship, availableSystems=$availableSystems, " +
                    "connectedSystems=$connectedSystems, presence=$presence, " +
                    "blockIncomingFriendRequests=$blockIncomingFriendRequests)"
}

// Treats JSONObject.NULL as missing and keeps the value only if it has the requested type.
private inline fun <reified T> Any.jsonValue(): T? = if (this == JSONObject.NULL) null else this as? T

/*
 * Parses the subset of a public profile that carries identity, picture and relationship. It reads
 * the same keys as PublicProfile but no system lists or presence. Its own reads use only opt
 * calls, so absent keys leave the name null, the relationship Strangers and the block flag false
 * instead of throwing.
 */
package app.id.model

import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import org.json.JSONObject

/**
 * Contains just a partial data about a public profile.
 */
data class PublicProfilePartial(
        val account: IdSocialAccount,
        val name: String?,
        val image: ProfileImage,
        val relationship: IdRelationshipStatus,
        val blockIncomingFriendRequests: Boolean
) {
    /**
     * The image is built from the top-level avatarImage and imageURL strings, each null when it is
     * absent, a JSON null or not a string.
     */
    constructor(data: JSONObject) : this(
            account = IdSocialAccount.Parser.fromJson(data),
            name = data.opt("name")?.jsonValue<String>(),
            image = ProfileImage.ProfileImageFactory().create(
                    data.opt("avatarImage")?.jsonValue<String>(),
                    data.opt("imageURL")?.jsonValue<String>()),
            relationship = data.optJSONObject("relationship")
                    ?.let(IdRelationshipStatus.Parser::fromJson) ?: IdRelationshipStatus.Strangers,
            blockIncomingFriendRequests =
                    data.opt("blockIncomingFriendRequests")?.jsonValue<Boolean>() ?: false
    )

    /**
     * Prefixes the output with IdPublicProfilePartial.
     */
    override fun toString(): String =
            "IdPublicProfilePartial(account=$account, name=$name, image=$image, relationship=$relationship, " +
                    "blockIncomingFriendRequests=$blockIncomingFriendRequests)"
}

// Treats JSONObject.NULL as missing and keeps the value only if it has the requested type.
private inline fun <reified T> Any.jsonValue(): T? = if (this == JSONObject.NULL) null else this as? T

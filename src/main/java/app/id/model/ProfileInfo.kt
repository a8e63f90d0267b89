/*
 * Turns the JSON object describing the user's own profile into an immutable value. The secondary
 * constructor hands the account part to IdSocialAccount.Parser, reads the name and both image
 * entries from nested objects, reads friends through IdFriend.fromJson and reads shop items
 * through ShopItem.ShopItemParser. Every optional read passes through the file-private jsonValue,
 * so a JSON null or a value of another type becomes null or a default rather than an error. Only
 * forcedOfflineStatus uses getBoolean, which throws JSONException when the key is missing or not a
 * boolean.
 */
package app.id.model

import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdSocialAccount
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

data class ProfileInfo(
        val account: IdSocialAccount?,
        val name: String?,
        val nameChangeAllowed: Date?,
        val avatarImage: String?,
        val imageUrl: String?,
        val imageId: String?,
        val imageChangeAllowed: Date?,
        val underReviewImageUrl: String?,
        val underReviewImageId: String?,
        val qrCodeUrl: String?,
        val universalLink: String?,
        val forcedOfflineStatus: Boolean,
        val blockIncomingFriendRequests: Boolean,
        val friends: List<IdFriend>?,
        val receivedInvitesCount: Int,
        val shopItems: List<ShopItem>?,
        val supportTier: Int
) {
    /**
     * Both changeAllowed values are taken as milliseconds since the epoch: an Int 1000 or a Long
     * 1000 gives one second past 1970 UTC, while a missing key, a null or another type, such as a
     * String or a Double, gives the current time. Friend entries that are not objects are skipped,
     * and a missing array gives an empty list. Absent counts give 0 invites and tier 1.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
            account = IdSocialAccount.Parser.fromJson(data),
            name = data.optJSONObject("name")?.opt("name")?.jsonValue<String>(),
            nameChangeAllowed = when (val it = data.optJSONObject("name")
                    ?.opt("changeAllowed")?.jsonValue<Any>()) {
                is Int -> Date(it.toLong())
                is Long -> Date(it)
                else -> Date()
            },
            avatarImage = data.optJSONObject("avatarImage")?.opt("image")?.jsonValue<String>(),
            imageUrl = data.optJSONObject("imageURL")?.opt("URL")?.jsonValue<String>(),
            imageId = data.optJSONObject("imageURL")?.opt("imageId")?.jsonValue<String>(),
            imageChangeAllowed = when (val it = data.optJSONObject("imageURL")
                    ?.opt("changeAllowed")?.jsonValue<Any>()) {
                is Int -> Date(it.toLong())
                is Long -> Date(it)
                else -> Date()
            },
            underReviewImageUrl = data.optJSONObject("underReviewImageURL")?.opt("URL")?.jsonValue<String>(),
            underReviewImageId = data.optJSONObject("underReviewImageURL")
                    ?.opt("imageId")?.jsonValue<String>(),
            qrCodeUrl = data.opt("qrCodeURL")?.jsonValue<String>(),
            universalLink = data.opt("universalLink")?.jsonValue<String>(),
            forcedOfflineStatus = data.getBoolean("forcedOfflineStatus"),
            blockIncomingFriendRequests =
                    data.opt("blockIncomingFriendRequests")?.jsonValue<Boolean>() ?: false,
            friends = data.optJSONArray("friends")?.let { array ->
                (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let { IdFriend.fromJson(it) } }
            } ?: emptyList(),
            receivedInvitesCount = data.opt("incomingFriendRequestsCount")?.jsonValue<Int>() ?: 0,
            shopItems = data.optJSONArray("items")?.let {
                // Only called when "items" is an array; otherwise shopItems stays null, unlike
                // friends, which never ends up null here.
                ShopItem.ShopItemParser.parseList(it)
            },
            supportTier = data.opt("supportTier")?.jsonValue<Int>() ?: 1
    )

    /**
     * Labels the output IdProfileInfo and spells the URL fields as imageURL, underReviewImageURL
     * and qrCodeURL rather than by their property names.
     */
    override fun toString(): String =
            "IdProfileInfo(account=$account, name=$name, nameChangeAllowed=$nameChangeAllowed, " +
                    "avatarImage=$avatarImage, imageURL=$imageUrl, imageId=$imageId, " +
                    "imageChangeAllowed=$imageChangeAllowed, underReviewImageURL=$underReviewImageUrl, " +
                    "underReviewImageId=$underReviewImageId, qrCodeURL=$qrCodeUrl, universalLink=$universalLink, " +
                    "forcedOfflineStatus=$forcedOfflineStatus, blockIncomingFriendRequests=$blockIncomingFriendRequests, " +
                    "friends=$friends, receivedInvitesCount=$receivedInvitesCount, shopItems=$shopItems, " +
                    "supportTier=$supportTier)"
}

// Treats JSONObject.NULL as missing and keeps the value only if it has the requested type.
private inline fun <reified T> Any.jsonValue(): T? = if (this == JSONObject.NULL) null else this as? T

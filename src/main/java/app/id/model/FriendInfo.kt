/*
 * Models one friend-list entry parsed from JSON. The secondary constructor reads each field
 * leniently, and parseList turns a JSON array into a list of these entries. It drops elements that
 * are not objects or whose construction throws JSONException or ParseException. Optional fields
 * use opt lookups with safe casts, so a missing or wrongly typed value becomes null, a default or
 * an empty list rather than an error.
 */
package app.id.model

import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class FriendInfo(
    val account: IdSocialAccount,
    val name: String?,
    val image: ProfileImage,
    val presence: IdPresenceStatusOld?,
    val relationship: IdRelationshipStatus,
    val mutualFriends: Int,
    val blockIncomingFriendRequests: Boolean,
    val connectedSystems: List<String>
) {

    override fun toString(): String =
        "IdFriendInfo(account=$account, name=$name, image=$image, presence=$presence, " +
            "relationship=$relationship, mutualFriends=$mutualFriends, " +
            "blockIncomingFriendRequests=$blockIncomingFriendRequests, connectedSystems=$connectedSystems)"

    internal companion object FriendInfoParser {

        // Entries that are missing or fail to parse are skipped
        internal fun parseList(data: JSONArray): ArrayList<FriendInfo> {
            val applications = ArrayList<FriendInfo>()
            for (i in 0 until data.length()) {
                var application: FriendInfo? = null
                try {
                    data.optJSONObject(i)?.let { application = FriendInfo(it) }
                } catch (e: JSONException) {
                    e.localizedMessage
                } catch (e: ParseException) {
                    e.localizedMessage
                }
                // The entry is added only after the try block, so a throw partway through
                // construction leaves it null and nothing is added.
                application?.let(applications::add)
            }
            return applications
        }
    }

    constructor(jsonObject: JSONObject) : this(
        account = IdSocialAccount.Parser.fromJson(jsonObject),
        name = jsonObject.opt("name") as? String,
        image = ProfileImage.ProfileImageFactory().create(
            jsonObject.opt("avatarImage") as? String,
            jsonObject.opt("imageURL") as? String
        ),
        presence = jsonObject.optJSONObject("presence")?.let(::IdPresenceStatusOld),
        relationship = jsonObject.optJSONObject("relationship")?.let(IdRelationshipStatus.Parser::fromJson) ?: IdRelationshipStatus.Strangers,
        mutualFriends = jsonObject.optInt("mutualFriends", 0),
        blockIncomingFriendRequests = jsonObject.opt("blockIncomingFriendRequests") as? Boolean == true,
        connectedSystems = jsonObject.optJSONArray("connectedSystems")?.let { array ->
            (0 until array.length()).mapNotNull { i ->
                array.opt(i) as? String
            }
        } ?: emptyList()
    )
}

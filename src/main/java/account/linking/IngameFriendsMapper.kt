/*
 * Joins public profiles parsed from one or more JSON arrays with the fixed friends list, giving
 * one IngameFriendInfo per friend in that list's order. Profiles are matched to friends by account
 * alone. A friend with no matching profile still appears, backed by a placeholder with no name, an
 * empty image and Strangers status.
 */
package account.linking

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.model.IdRelationshipStatus
import app.id.model.IngameFriendInfo
import com.sellerex.id.model.ProfileImage
import app.id.model.PublicProfilePartial
import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException

class IngameFriendsMapper(private val friends: ArrayList<IdIngameFriend>) : (List<JSONArray>) -> List<IngameFriendInfo> {
    override fun invoke(data: List<JSONArray>): List<IngameFriendInfo> {
        // The arrays are flattened first, so profiles from every array share one lookup. If two
        // entries carry the same account, the later entry wins.
        val parsedData = data.flatMap { array ->
            (0 until array.length()).mapNotNull { index ->
                // Entries that fail to parse are skipped
                try {
                    // Entries that are not objects give null here and are dropped, like entries
                    // that fail to parse.
                    array.optJSONObject(index)?.let { profileData ->
                        PublicProfilePartial(profileData)
                    }
                } catch (e: JSONException) {
                    e.localizedMessage
                    null
                } catch (e: ParseException) {
                    e.localizedMessage
                    null
                }
            }
        }.associateBy(PublicProfilePartial::account)

        return friends.map { ingameFriend ->
            val publicProfile = parsedData[ingameFriend.account] ?: PublicProfilePartial(
                ingameFriend.account,
                null,
                ProfileImage.Empty,
                IdRelationshipStatus.Strangers,
                false
            )
            IngameFriendInfo(
                publicProfile,
                ingameFriend.appAccount,
                ingameFriend.username,
                ingameFriend.realname,
                ingameFriend.imageUrl,
                ingameFriend.isFacebookFriend
            )
        }
    }
}

/*
 * List row for a friend's account, with name, image, relationship, game nickname and score.
 */
package app.gamelist

import app.ui.util.ListItem
import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage

data class FriendRow(
    val account: IdSocialAccount,
    override val name: String?,
    val image: ProfileImage,
    val relationship: IdRelationshipStatus,
    val gameNickname: String?,
    override val score: Int?,
    val scoreDigits: Int,
) : NamedRow {
    override val layoutId = R.layout.fragment_game_list_friend

    /**
     * The account alone decides identity, so a friend whose name or score changes stays the same
     * item.
     */
    override fun isSameItem(other: ListItem) = other is FriendRow && other.account == account
    override fun isContentSame(other: ListItem): Boolean {
        if (other !is FriendRow) return false
        // The account is left out because isSameItem already matched it; scoreDigits is included,
        // so a change in it alone counts as new content.
        return other.name == name && other.image == image && other.relationship == relationship &&
                other.gameNickname == gameNickname && other.score == score && other.scoreDigits == scoreDigits
    }
}

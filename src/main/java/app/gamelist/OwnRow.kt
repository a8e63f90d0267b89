/*
 * List row for the user's own account, with name, image, game nickname and score.
 */
package app.gamelist

import app.ui.util.ListItem
import com.sellerex.id.R
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.MyProfileImage

data class OwnRow(
    val account: IdSocialAccount,
    override val name: String?,
    val image: MyProfileImage,
    val gameNickname: String?,
    override val score: Int?,
    val scoreDigits: Int,
) : NamedRow {
    override val layoutId = R.layout.fragment_game_list_own

    // there can be just one, so the account isn't compared
    override fun isSameItem(other: ListItem) = other is OwnRow
    override fun isContentSame(other: ListItem): Boolean {
        if (other !is OwnRow) return false
        // scoreDigits is compared too, so a change in it alone marks the content as changed, even
        // when the score itself is equal.
        return other.name == name && other.image == image && other.gameNickname == gameNickname &&
                other.score == score && other.scoreDigits == scoreDigits
    }
}

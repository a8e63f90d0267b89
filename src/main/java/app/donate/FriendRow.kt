/*
 * Friend list row. Rows count as the same item when scid matches, even when both are null. Content
 * compares only name, image and gameNickname, so a change in relationship alone reads as
 * unchanged.
 */
package app.donate

import app.ui.util.ListItem
import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.ProfileImage

data class FriendRow(val scid: String?, val name: String?, val image: ProfileImage, val relationship: IdRelationshipStatus?, val gameNickname: String?) : ListItem {
  override val layoutId: Int = R.layout.fragment_donate_list_friend

  override fun isSameItem(other: ListItem): Boolean =
    other is FriendRow && other.scid == scid

  override fun isContentSame(other: ListItem): Boolean =
    other is FriendRow && other.name == name && other.image == image && other.gameNickname == gameNickname
}

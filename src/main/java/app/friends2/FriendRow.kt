/*
 * Describes one friend entry in a list, with checks the list uses to match entries by account and
 * to spot changed fields.
 */
package app.friends2

import app.ui.util.ListItem
import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage

data class FriendRow(
	val account: IdSocialAccount,
	val name: String?,
	val image: ProfileImage,
	val relationship: IdRelationshipStatus,
	val mutualFriends: Int,
	val blockIncomingFriendRequests: Boolean,
 ) : ListItem {
	private val layoutResId = R.layout.fragment_public_profile_list_item_friend
	override val layoutId get() = layoutResId
	// Only the kind of relationship is compared, not its contents
	override fun isContentSame(other: ListItem) = other is FriendRow &&
				name == other.name &&
				relationship.javaClass == other.relationship.javaClass &&
				mutualFriends == other.mutualFriends
	/**
	 * Matching on account alone lets a renamed friend count as the same row with changed content,
	 * not as a new row.
	 */
	override fun isSameItem(other: ListItem) = other is FriendRow && other.account == account
}

/*
 * Groups friend entries into four lists: friends, sent invites, received invites and strangers. It
 * also declares an empty companion object named COMPANION.
 */
package app.id.model

data class Friends(
    val friends: List<FriendInfo>,
    val sentInvites: List<FriendInfo>,
    val receivedInvites: List<FriendInfo>,
    val strangers: List<FriendInfo>
) {

    override fun toString(): String =
        "IdFriends(friends=$friends, sentInvites=$sentInvites, receivedInvites=$receivedInvites, strangers=$strangers)"

    companion object COMPANION
}

/*
 * Holds a pending friend's optional identifier and name with a profile image; construction is
 * module-internal.
 */
package app.id.model

import com.sellerex.id.model.ProfileImage

data class PendingFriend internal constructor(
    val scid: String?,
    val name: String?,
    val image: ProfileImage
) {

    override fun toString(): String = "IdPendingFriend(scid=$scid, name=$name, image=$image)"
}

package account.linking

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.ProfileImage

/**
 * Represents a user's public profile returned by the profile endpoints.
 *
 * @property scid The ID of the user.
 * @property name The display name of the user, or null if not set.
 * @property email The email address of the user, or null if not available.
 * @property profileImage The profile image of the user.
 * @property connectedSystems List of game systems the user has connected to their account.
 */
internal data class SharedProfile(
    val scid: String?,
    val name: String?,
    val email: String?,
    val profileImage: ProfileImage,
    val connectedSystems: List<IdConnectedSystem>
)

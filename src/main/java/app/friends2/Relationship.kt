/*
 * Models one social account's relationship from three sources: an entry known locally, a profile
 * from the server, and a status change made locally on top of another relationship. Each exposes
 * the same account, name, image, status, link and blocking fields, so callers can treat them
 * alike. LocalChangeRelationship overrides only the status and forwards every other field to the
 * relationship it wraps, and these wrappers can nest. unwrap peels off all local layers to reach
 * the entry or server value underneath, while displayName derives a label from the account alone.
 */
package app.friends2

import app.id.model.PublicProfile
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.IdSystem
import com.sellerex.id.model.ProfileImage
import display.formatScid

sealed class Relationship {
    abstract val relationship: IdRelationshipStatus
    abstract val account: IdSocialAccount
    abstract val name: String?
    abstract val image: ProfileImage
    abstract val universalLink: String?
    abstract val qrCodeUrl: String?
    abstract val isBlockingIncomingRequests: Boolean

    /**
     * An entry carries no links, so universalLink and qrCodeUrl are always null for this variant.
     */
    data class EntryRelationship(override val account: IdSocialAccount, override val name: String?, override val image: ProfileImage, override val relationship: IdRelationshipStatus, override val isBlockingIncomingRequests: Boolean) : Relationship() {
        override val universalLink: String?
            get() = null
        override val qrCodeUrl: String?
            get() = null

        override fun equals(other: Any?): Boolean {
            return this === other || (other is EntryRelationship && account == other.account && name == other.name && image == other.image && relationship == other.relationship && isBlockingIncomingRequests == other.isBlockingIncomingRequests)
        }

        /**
         * Hashes the same five fields that equals compares, so equal entries always hash alike;
         * keep the two in step when adding a field.
         */
        override fun hashCode(): Int {
            var result = account.hashCode()
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + image.hashCode()
            result = 31 * result + relationship.hashCode()
            result = 31 * result + (if (isBlockingIncomingRequests) 1 else 0)
            return result
        }

        override fun toString(): String {
            // Labels the value "FromEntry" and prints the blocking flag under the name
            // blockIncomingFriendRequests, not the property name.
            return "FromEntry(account=$account, name=$name, image=$image, relationship=$relationship, blockIncomingFriendRequests=$isBlockingIncomingRequests)"
        }

    }

    data class ServerRelationship(override val account: IdSocialAccount, override val name: String?, override val image: ProfileImage, override val relationship: IdRelationshipStatus, val availableSystems: List<IdSystem>, val connectedSystems: List<IdConnectedSystem>, override val universalLink: String?, override val qrCodeUrl: String?, override val isBlockingIncomingRequests: Boolean) : Relationship() {
        /**
         * Builds the value from a PublicProfile. orEmpty turns null system lists into empty lists,
         * so a profile with null lists and one with empty lists give equal relationships.
         */
        constructor(profile: PublicProfile) : this(profile.account, profile.name, profile.image, profile.relationship, profile.availableSystems.orEmpty(), profile.connectedSystems.orEmpty(), profile.universalLink, profile.qrCodeUrl, profile.blockIncomingFriendRequests)

        override fun equals(other: Any?): Boolean {
            return this === other || (other is ServerRelationship && account == other.account && name == other.name && image == other.image && relationship == other.relationship && availableSystems == other.availableSystems && connectedSystems == other.connectedSystems && universalLink == other.universalLink && qrCodeUrl == other.qrCodeUrl && isBlockingIncomingRequests == other.isBlockingIncomingRequests)
        }

        /**
         * Covers all nine constructor properties in the same order as equals, keeping equal values
         * on equal hashes.
         */
        override fun hashCode(): Int {
            var result = account.hashCode()
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + image.hashCode()
            result = 31 * result + relationship.hashCode()
            result = 31 * result + availableSystems.hashCode()
            result = 31 * result + connectedSystems.hashCode()
            result = 31 * result + (universalLink?.hashCode() ?: 0)
            result = 31 * result + (qrCodeUrl?.hashCode() ?: 0)
            result = 31 * result + (if (isBlockingIncomingRequests) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "FromServer(account=$account, name=$name, image=$image, relationship=$relationship, availableSystems=$availableSystems, connectedSystems=$connectedSystems, universalLink=$universalLink, qrCodeUrl=$qrCodeUrl, blockIncomingFriendRequests=$isBlockingIncomingRequests)"
        }

    }

    /**
     * 이전 관계 위에 로컬에서 변경된 관계 상태.
     */
    class LocalChangeRelationship(val previous: Relationship, override val relationship: IdRelationshipStatus) : Relationship() {
        /**
         * Each forwarded getter reads previous on every access, so through nested local changes
         * the value comes from the innermost wrapped relationship.
         */
        override val account: IdSocialAccount
            get() = previous.account
        override val isBlockingIncomingRequests: Boolean
            get() = previous.isBlockingIncomingRequests
        override val image: ProfileImage
            get() = previous.image
        override val name: String?
            get() = previous.name
        override val universalLink: String?
            get() = previous.universalLink
        override val qrCodeUrl: String?
            get() = previous.qrCodeUrl

        override fun equals(other: Any?): Boolean {
            // Equality includes previous, so two local changes to the same status over different
            // base relationships are not equal.
            return this === other || (other is LocalChangeRelationship && previous == other.previous && relationship == other.relationship)
        }

        override fun hashCode(): Int {
            var result = previous.hashCode()
            result = 31 * result + relationship.hashCode()
            return result
        }

        override fun toString(): String {
            return "LocalChange(previous=$previous, relationship=$relationship)"
        }
    }

    /**
     * Prefers the formatted scid; if scid is null it falls back to the app account name, and it is
     * null when both are missing.
     */
    val displayName: String?
        get() = account.scid?.let(::formatScid) ?: account.appAccount?.account

    /**
     * Recurses through previous. For example, LocalChange(LocalChange(server, A), B).unwrap()
     * returns server, while an entry or server relationship returns itself.
     */
    fun unwrap(): Relationship = if (this is LocalChangeRelationship) this.previous.unwrap() else this
}

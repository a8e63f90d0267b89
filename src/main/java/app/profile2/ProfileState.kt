/*
 * Profile tagged with whether its base copy came from server or persistent storage, plus an
 * optional overriding local copy.
 */
package app.profile2

import com.sellerex.id.model.IdProfile

sealed class ProfileState {
    data class FromServer(val fromServer: IdProfile, val local: IdProfile? = null) : ProfileState()
    data class FromPersistentStorage(val fromPersistentStorage: IdProfile, val local: IdProfile? = null) : ProfileState()

    /**
     * Returns the local copy when set, else the base copy.
     */
    val profile: IdProfile
        get() = when (this) {
            is FromPersistentStorage -> this.local ?: this.fromPersistentStorage
            is FromServer -> this.local ?: this.fromServer
        }

    /**
     * Keeps the source and base copy and replaces only the local copy; null clears the override.
     */
    fun withLocal(profile: IdProfile?): ProfileState {
        return when (this) {
            is FromPersistentStorage -> FromPersistentStorage(this.fromPersistentStorage, profile)
            is FromServer -> FromServer(this.fromServer, profile)
        }
    }
}

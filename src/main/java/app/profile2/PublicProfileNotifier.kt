/*
 * Sends each of the given profiles to every registered profile-change listener.
 */
package app.profile2

import app.id.model.PublicProfile

internal class PublicProfileNotifier(
    val presenter: FriendsManager,
    val profiles: List<PublicProfile>
) : Function0<Unit> {

    override fun invoke() {
        // Keys are copied into a set while the listener map is locked, so listeners run outside
        // the lock and changes to the map during delivery do not affect this round.
        synchronized(presenter.publicProfileChangedListeners) {
            presenter.publicProfileChangedListeners.keys.toSet()
        }.forEach { listener ->
            profiles.forEach(listener::onProfileChanged)
        }
    }

}

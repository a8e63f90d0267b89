/*
 * Holds the client's seen-games and seen-in-game-friends sets as an observable value changed
 * through ClientStateAction reducers. With a storage key, construction hands a ClientStateLoader
 * to a_2.L, and later changes hand a ClientStateSaver to it. Without a key, the state starts as a
 * default ClientState() and is never persisted.
 */
package app.profile2

import android.content.Context
import app.id.model.ClientState
import app.util.CommonUtils
import io.sentry.android.ndk.a_2

class ClientStateStore(val context: Context, val storageKey: String?) : ObservableValue<ClientState?>() {
    sealed class ClientStateAction : Reducer<ClientState?> {
        data class ResetTo(val state: ClientState) : ClientStateAction() {
            override fun invoke(current: ClientState?) = state
        }

        data class SawNewGame(val seenGame: String) : ClientStateAction() {
            override fun invoke(current: ClientState?): ClientState {
                return if (current == null) {
                    ClientState(seenInGameFriends = emptySet(), seenNewGames = setOf(seenGame))
                } else {
                    current.copy(seenNewGames = current.seenNewGames + seenGame)
                }
            }
        }

        data class SawIngameFriends(val seenFriends: Iterable<String>) : ClientStateAction() {
            override fun invoke(current: ClientState?): ClientState {
                return if (current == null) {
                    ClientState(seenInGameFriends = seenFriends.toMutableSet(), seenNewGames = emptySet())
                } else {
                    current.copy(seenInGameFriends = current.seenInGameFriends + seenFriends)
                }
            }
        }
    }

    init {
        if (storageKey.isNullOrEmpty()) {
            update(ClientStateAction.ResetTo(ClientState()))
            CommonUtils.createHolder(Unit)
        } else {
            a_2.L(ClientStateLoader(this))
        }
    }

    override fun onStateChanged(oldState: ClientState?, newState: ClientState?) {
        // Saving needs a prior non-null state, so the first step from null to the loaded or
        // default state is not written back.
        if (oldState != null && newState != null && oldState != newState) {
            if (!storageKey.isNullOrEmpty()) {
                a_2.L(ClientStateSaver(this, newState))
            }
        }
    }
}

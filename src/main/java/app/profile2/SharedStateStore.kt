/*
 * Observable holder of the global state, which is kept as one serialized string under the "state"
 * key of the "GlobalState" preferences file. On creation a loader bound to this store is passed to
 * L, and each later change to a non-null state passes a saver to it. StateAction reducers build
 * the next state from the current one.
 */
package app.profile2

import android.content.Context
import app.id.model.GlobalState

class SharedStateStore(
    val context: Context
) : ObservableValue<GlobalState>() {

    private data class GlobalStateLoader(
        val store: SharedStateStore
    ) : Function0<GlobalState?> {

        override fun invoke(): GlobalState? {
            // A missing key passes null to GlobalState.of, and no preferences object makes the
            // result null.
            return store.context.getSharedPreferences("GlobalState", Context.MODE_PRIVATE)?.run {
                GlobalState.of(getString("state", null))
            }
        }

    }

    private data class GlobalStateSaver(
        val store: SharedStateStore,
        val state: GlobalState
    ) : Function0<Boolean> {

        override fun invoke(): Boolean {
            // Writes with commit and returns its result, or false when no preferences object or
            // editor is available.
            return store.context.getSharedPreferences(
                "GlobalState", Context.MODE_PRIVATE
            )?.edit()
                ?.putString("state", GlobalState.serialize(state))
                ?.commit()?: false
        }

    }

    init {
        io.sentry.android.ndk.a_2.L(GlobalStateLoader(this))
    }

    override fun onStateChanged(
        old: GlobalState?,
        value: GlobalState?
    ) {
        // Only a change to a non-null state is saved. A reset to null is never written.
        if (value != null && old != value) {
            io.sentry.android.ndk.a_2.L(GlobalStateSaver(this, value))
        }
    }

    sealed class StateAction : Reducer<GlobalState?> {

        data class HideSharedAccount(val sharedAccount: String) : StateAction() {

            /**
             * Adds one account to the hidden set; when there is no state yet, it starts a state
             * whose set holds only that account.
             */
            override fun invoke(state: GlobalState?): GlobalState {
                return state?.run {
                    GlobalState(hiddenSharedAccounts + sharedAccount)
                } ?: GlobalState(setOf(sharedAccount))
            }

        }

        data class ResetTo(val state: GlobalState?): StateAction() {

            /**
             * Returns the given state and ignores the previous one entirely.
             */
            override fun invoke(p1: GlobalState?): GlobalState? {
                return state
            }

        }

    }

}

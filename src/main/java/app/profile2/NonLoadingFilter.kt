/*
 * Forwards friends lists to the handler, skipping null states and those marked initial by a reset.
 */
package app.profile2

import com.sellerex.id.FriendsChangedHandler

class NonLoadingFilter(private val delegate: FriendsChangedHandler) : (FriendsData?) -> Unit {
    override fun invoke(state: FriendsData?) {
        if (state != null && !state.initial) {
            delegate(state.friends)
        }
    }
}

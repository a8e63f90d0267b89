package app.profile2

import com.sellerex.id.SupercellId

class NonLoadingFilter(private val delegate: SupercellId.FriendsChangedHandler) : (FriendsData?) -> Unit {
    override fun invoke(state: FriendsData?) {
        // Null and initial states are dropped, so only incremental edits reach the handler.
        if (state != null && !state.initial) {
            delegate(state.friends)
        }
    }
}

package com.sellerex.id

class FriendsChangedHandler(private val scidToken: String) : Function1<List<IdFriend>, Unit> {
    public override fun invoke(value: List<IdFriend>) {
        // Compared against accountApi.currentScid, not account.scidToken as in the claim handlers.
        if (scidToken == SupercellId.sharedServices.accountApi.currentScid) {
            // Only friends with a Supercell ID or from this app are reported
            SupercellId.delegate?.friendsChanged(value.filter { friend ->
                friend.supercellId != null || friend.app == SupercellId.sharedServices.configuration.app
            }.toTypedArray())
        }
    }

}

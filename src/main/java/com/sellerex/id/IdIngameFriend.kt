/*
 * Represents an in-game friend whose social account is resolved lazily, from its supercellId when
 * present and otherwise from its app account.
 */
package com.sellerex.id

import app.id.model.AppAccountId
import com.sellerex.id.model.IdSocialAccount
import util.emptyToNull

data class IdIngameFriend(
        val appAccount: String,
        val supercellId: String?,
        val username: String?,
        val realname: String?,
        val imageUrl: String?,
        val isFacebookFriend: Boolean
) {

    /**
     * A non-null supercellId, even an empty one, selects the Scid account. Otherwise the app
     * account is paired with the app from the shared configuration, which is read on the first
     * access to account.
     */
    private val accountLazy = lazy {
        if (supercellId != null) {
            return@lazy IdSocialAccount.Scid(supercellId)
        } else {
            return@lazy IdSocialAccount.AppAccount(AppAccountId(account = this.appAccount,
                    app = SupercellId.sharedServices.configuration.app))
        }
    }

    val account: IdSocialAccount
        get() = accountLazy.value

    fun copyWithEmptyStringsAsNulls(): IdIngameFriend {
        return copy(supercellId = this.supercellId.emptyToNull(), username = this.username.emptyToNull(),
                realname = this.realname.emptyToNull(), imageUrl = this.imageUrl.emptyToNull())
    }
}

/*
 * Holds one social account's presence: system name, localized status, and the current game's
 * online flag, username, score and custom key/value entries. The two derived properties read
 * through the wrapped account.
 */
package com.sellerex.id

import com.sellerex.id.model.IdSocialAccount

data class IdPresence(
        val account: IdSocialAccount,
        val systemName: String?,
        val localizedStatus: String?,
        val currentGameOnline: Boolean,
        val currentGameUsername: String?,
        val currentGameScore: Int?,
        val currentGameData: Array<CustomDataEntry>?,
) {

    /**
     * Null when the account has no appAccount; otherwise it returns that object's nested account
     * string.
     */
    val appAccount: String?
        get() = account.appAccount?.account

    val supercellId: String?
        get() = account.scid

    /**
     * A key/value pair of the current game's custom data.
     */
    data class CustomDataEntry(val key: String, val value: String)
}

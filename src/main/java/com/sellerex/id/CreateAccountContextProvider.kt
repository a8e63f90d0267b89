/*
 * Builds a SessionManager from the live context, the delegate's configuration and the external
 * storage's current account, throwing IllegalStateException when the weak context is missing or
 * already cleared.
 */
package com.sellerex.id

import app.ui.util.SessionManager

internal object CreateAccountContextProvider : Function0<SessionManager> {
    override fun invoke(): SessionManager {
        val weakContext = SupercellId.weakContext
        if (weakContext != null) {
            val context = weakContext.get()
            if (context != null) {
                var idAccount: IdAccount? = null
                // Without a delegate the session uses IdConfiguration.NONE.
                val config = SupercellId.delegate?.config ?: IdConfiguration.NONE
                val externalAccountStorage = SupercellId.externalAccountStorage
                if (externalAccountStorage != null) {
                    val currentAccount = externalAccountStorage.currentAccount
                    if (currentAccount != null) {
                        // The account is copied with empty strings turned into nulls; with no
                        // external storage or no current account, idAccount stays null.
                        idAccount = currentAccount.copyWithEmptyStringsAsNulls()
                    }
                }
                return SessionManager(context, config, idAccount)
            }
        }
        throw IllegalStateException("No context available")
    }
}

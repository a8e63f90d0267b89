/*
 * Writes a list of accounts as one JSON array to the shared data store under the key
 * SCID_<environment>_accounts; nothing is written when that store could not be opened.
 */
package app.ui.util

import android.content.Context
import com.sellerex.id.IdAccount
import org.json.JSONArray

internal class SharedAccountStorage(internal val context: Context, internal val environment: String) {

    var accounts: List<IdAccount> = emptyList()

    internal fun saveAccounts(accounts: List<IdAccount>) {
        val sharedDataStore = SharedDataStore.factory[context].store ?: return
        val key = "SCID_${environment}_accounts"
        val accountsJSON = JSONArray()
        accounts.forEach { account ->
            accountsJSON.put(account.toJsonObject())
        }
        sharedDataStore.write(key, accountsJSON.toString())
    }
}

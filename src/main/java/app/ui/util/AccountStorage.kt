/*
 * Keeps the known accounts and the current account in memory and mirrors them, along with pending
 * login, pending registration and tutorial state, into the shared PersistentStore under keys
 * shaped SCID_<environment>_<key>. Every interface method reads and writes through loadValue and
 * saveValue, which do nothing when environment is empty or the store could not be opened. Changes
 * made through updateAccounts stay in memory until persistAccounts runs, while forgetAccount
 * persists at once. persistAccounts also hands the remember-me accounts to the shared services'
 * account storage.
 */
package app.ui.util

import android.content.Context
import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdAccountStorage
import app.util.Base64Decoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class AccountStorage(private val context: Context, internal val environment: String) : SupercellIdAccountStorage {

    /**
     * Joined with each key as SCID_<environment>_<key>, which keeps the values of different
     * environments apart.
     */
    private val storageKeyPrefix = "SCID_${environment}"

    /**
     * Keyed by account id and replaced as a whole on each change, since a read-only Map cannot be
     * mutated in place.
     */
    internal var accounts = mapOf<String, IdAccount>()

    internal var currentAccount: IdAccount? = null

    override fun getAccounts(): Array<IdAccount> {
        // Builds a fresh array sorted ascending by email on each call, so the map's own order
        // never shows.
        return accounts.values.sortedWith(AccountEmailComparator()).toTypedArray()
    }

    override fun getCurrentAccount(): IdAccount? {
        return currentAccount
    }

    override fun forgetAccount(supercellId: String, scopedHashedAccountId: String?) {
        if (accounts.containsKey(supercellId)) {
            accounts -= supercellId
        }

        // The current account is cleared only when it is the one being forgotten.
        if (currentAccount?.supercellId == supercellId) {
            currentAccount = null
        }

        // Runs even when no entry was removed, so the stored state is rewritten on every call.
        persistAccounts()
    }

    override fun getPendingLogin(): IdLoginDetails? {
        // A missing key gives null, and stored text that is not valid JSON is also reported as no
        // pending login instead of throwing.
        val value = loadValue("pendingLogin") ?: return null
        return try {
            val data = JSONObject(value)
            IdLoginDetails(data)
        } catch (_: JSONException) {
            null
        }
    }

    override fun setPendingLoginWithEmail(email: String, rememberMe: Boolean) {
        val value = IdLoginDetails(email, rememberMe, true).toJSONObject().toString()
        saveValue("pendingLogin", value)
    }

    override fun clearPendingLogin() {
        saveValue("pendingLogin", null)
    }

    override fun getPendingRegistration(): IdPendingRegistration? {
        val value = loadValue("pendingRegistration") ?: return null
        return try {
            val data = JSONObject(value)
            IdPendingRegistration(data)
        } catch (_: JSONException) {
            null
        }
    }

    override fun setPendingRegistrationWithEmail(email: String, marketingOptIn: Boolean) {
        val value = IdPendingRegistration(email, marketingOptIn).toJSONObject().toString()
        saveValue("pendingRegistration", value)
    }

    override fun clearPendingRegistration() {
        saveValue("pendingRegistration", null)
    }

    override fun isTutorialComplete(): Boolean {
        val complete = loadValue("tutorialComplete")
        // Only the exact string true counts, so a missing key, any other text or an empty
        // environment gives false.
        return complete == "true"
    }

    override fun setTutorialComplete() {
        saveValue("tutorialComplete", "true")
    }

    internal fun persistAccounts() {
        val currentAccountJSON = currentAccount?.toJsonObject().toString()
        saveValue("currentAccount", currentAccountJSON)

        // The array is rebuilt from the whole map each time, so after this call the stored list
        // matches the in-memory map.
        val accountsJSON = JSONArray()
        accounts.values.forEach { account ->
            accountsJSON.put(account.toJsonObject())
        }
        saveValue("accounts", accountsJSON.toString())

        // Only accounts with rememberMe set reach the shared account storage; the full list stays
        // in this store.
        SupercellId.getSharedServices().sharedAccountStorage.saveAccounts(accounts.values.filter { it.rememberMe })
    }

    /**
     * Changes only the in-memory map: true adds or replaces the entry under the account's id,
     * false removes it. Nothing is saved until persistAccounts is called.
     */
    internal fun updateAccounts(canRemember: Boolean, account: IdAccount) {
        accounts = if (canRemember) {
            accounts + (account.supercellId to account)
        } else {
            accounts - account.supercellId
        }
    }

    internal fun loadValue(key: String): String? {
        // An empty environment turns storage off: reads return null here and saveValue skips
        // writes.
        if (environment.isEmpty()) {
            return null
        }
        // The store is null when it could not be opened, and the read then returns null.
        val persistentStorage = PersistentStore.factory[context].store
        val combinedKey = "${storageKeyPrefix}_$key"
        return persistentStorage?.read(combinedKey)
    }

    private fun saveValue(key: String, value: String?) {
        if (environment.isEmpty()) {
            return
        }
        val persistentStorage = PersistentStore.factory[context].store
        val combinedKey = "${storageKeyPrefix}_$key"
        persistentStorage?.write(combinedKey, value)
    }

    /**
     * Uses compareValues, which places a null email ahead of any non-null one.
     */
    class AccountEmailComparator : Comparator<IdAccount> {
        override fun compare(o1: IdAccount, o2: IdAccount): Int {
            return compareValues(o1.email, o2.email)
        }
    }

    object ScidTokenParser {

        // Reads the "scid" claim from the token's second (payload) segment.
        fun parseScidFromToken(scidToken: String): String? {
            return try {
                val tokenComponents = scidToken.split('.')
                val secondPart = tokenComponents.getOrNull(1)?.let { Base64Decoder.decode(it) }
                val json = secondPart?.let { JSONObject(it) }
                // A JSON null claim counts as missing and a non-string claim gives null through
                // the safe cast; a token with fewer than two dot-separated parts or an undecodable
                // payload also ends in null.
                val obfuscatedScid = json?.opt("scid").takeIf { it != JSONObject.NULL }
                obfuscatedScid as? String
            } catch (ignored: Exception) {
                null
            }
        }
    }

    companion object {
        internal val maxStoredAccounts: Long
            get() {
                // Read from remote configuration on every access: a configured 20 gives 20, while
                // a missing, zero or negative value gives 50.
                val maxStoredAccounts = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.MAX_STORED_ACCOUNTS) ?: 0L
                return if (maxStoredAccounts > 0) {
                    maxStoredAccounts.toLong()
                } else {
                    50
                }
            }
    }
}

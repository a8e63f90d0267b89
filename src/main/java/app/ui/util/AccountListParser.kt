/*
 * Flattens a list of JSON-array strings into one account list, keeping input order; for example,
 * files holding two and three accounts give five.
 */
package app.ui.util

import com.sellerex.id.IdAccount
import org.json.JSONArray
import org.json.JSONException

internal class AccountListParser : (List<String>) -> List<IdAccount> {
    override fun invoke(accountFiles : List<String>): List<IdAccount> {
        accountFiles.toString()

        val result = ArrayList<IdAccount>()

        for (accountFile in accountFiles) {
            // A string that is not valid JSON, or that fromJsonArray rejects with a JSONException,
            // adds no accounts. Other exceptions still propagate.
            val accountList = try {
                IdAccount.fromJsonArray(JSONArray(accountFile))
            } catch (exception: JSONException) {
                emptyList<IdAccount>()
            }

            result.addAll(accountList)
        }

        return result
    }
}

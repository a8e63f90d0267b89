/*
 * Converts a linking reply into a per-account result map. Each key under the "scids" and
 * "appAccounts" sections becomes an account key. That key is paired with Left(true) when its own
 * entry passes checkOk, or with Right holding the exception otherwise. The two sections are built
 * the same way and joined at the end.
 */
package account.linking

import app.id.model.AppAccountId
import app.ui.util.Either
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount
import org.json.JSONObject

class LinkedAccountsMapper(
    private val handler: UserSession
) : (JSONObject) -> Map<Any, Either<Boolean, Exception>> {

    override fun invoke(data: JSONObject): Map<Any, Either<Boolean, Exception>> {
        // optJSONObject gives null for a missing section, and the ?: emptyMap() below then lets a
        // reply carry either section alone, or neither.
        val scidsData = data.optJSONObject("scids")
        val scids = scidsData?.let { json ->
            json.keys().asSequence().associate { scidKey ->
                IdSocialAccount.Scid(scidKey) to try {
                    // Errors are caught per key, whether from a non-object entry or from checkOk,
                    // so one bad account never fails the whole map.
                    val response = json.getJSONObject(scidKey)
                    BaseApiClient.checkOk(response)
                    Either.Left<Boolean, Exception>(true)
                } catch (e: Exception) {
                    Either.Right<Boolean, Exception>(e)
                }
            }
        } ?: emptyMap()

        val appAccountsData = data.optJSONObject("appAccounts")
        val appAccounts = appAccountsData?.let { json ->
            json.keys().asSequence().associate { scidKey ->
                val appAccountId = AppAccountId(scidKey, SupercellId.sharedServices.configuration.app)
                IdSocialAccount.AppAccount(appAccountId) to try {
                    val response = json.getJSONObject(scidKey)
                    BaseApiClient.checkOk(response)
                    Either.Left<Boolean, Exception>(true)
                } catch (e: Exception) {
                    Either.Right<Boolean, Exception>(e)
                }
            }
        } ?: emptyMap()

        // On a key present in both maps, + keeps the appAccounts entry.
        return scids + appAccounts
    }
}

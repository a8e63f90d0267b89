/*
 * Converts a linking reply into a per-account result map. Each key under the "scids" and
 * "appAccounts" sections becomes an account. That account is paired with Left(true) when its entry
 * passes checkOk, or with Right holding the exception otherwise. Both sections are optional and
 * are joined at the end.
 */
package account.linking

import app.id.model.AppAccountId
import app.ui.util.Either
import com.sellerex.id.model.IdSocialAccount
import org.json.JSONObject

class LinkedAccountsMapperAlt(
    private val handler: UserSession
) : (JSONObject) -> Map<Any, Either<Boolean, Exception>> {

    override fun invoke(data: JSONObject): Map<Any, Either<Boolean, Exception>> {
        // A missing section makes optJSONObject return null, so ?: emptyMap() stands in for it.
        val scids = data.optJSONObject("scids")?.let { scidsJson ->
            scidsJson.keys().asSequence().associate<String, Any, Either<Boolean, Exception>> { scidKey: String ->
                IdSocialAccount.Scid(scidKey) to try {
                    // A failure from a non-object entry or from checkOk is caught for this key
                    // alone, so other accounts still get their own results.
                    val scidData = scidsJson.getJSONObject(scidKey)
                    BaseApiClient.checkOk(scidData)
                    Either.Left(true)
                } catch (e: Exception) {
                    Either.Right(e)
                }
            }
        } ?: emptyMap()

        val appAccounts = data.optJSONObject("appAccounts")?.let { appAccountsJson ->
            appAccountsJson.keys().asSequence().associate<String, Any, Either<Boolean, Exception>> { appAccountScidKey: String ->
                val appAccountId = AppAccountId.AppAccountIdParser.parse(appAccountScidKey)
                IdSocialAccount.AppAccount(appAccountId) to try {
                    val appAccountData = appAccountsJson.getJSONObject(appAccountScidKey)
                    BaseApiClient.checkOk(appAccountData)
                    Either.Left(true)
                } catch (e: Exception) {
                    Either.Right(e)
                }
            }
        } ?: emptyMap()

        // Where a key appears in both maps, + keeps the appAccounts value.
        return scids + appAccounts
    }
}

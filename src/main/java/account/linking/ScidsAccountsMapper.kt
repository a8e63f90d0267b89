/*
 * Splits a batch reply into per-account results. Each key under scids and under appAccounts
 * becomes an account. That account maps to Left with a PublicProfile built from the entry's data
 * when the receiver's checks pass, or to Right with the exception they raised. Failures stay
 * within their own entry, so one bad account does not fail the whole batch.
 */
package account.linking

import app.id.model.AppAccountId
import app.id.model.PublicProfile
import app.ui.util.Either
import com.sellerex.id.model.IdSocialAccount
import org.json.JSONObject

internal class ScidsAccountsMapper(private val receiver: ProfileApi) : (JSONObject) -> Map<IdSocialAccount, Either<PublicProfile, Exception>> {
    override fun invoke(data: JSONObject): Map<IdSocialAccount, Either<PublicProfile, Exception>> {
        val scids = data.optJSONObject("scids")
        val scidResults = scids?.let { js ->
            js.keys().asSequence().associateBy({
                IdSocialAccount.Scid(it)
            }, {
                try {
                    val response = js.getJSONObject(it)
                    // Called only as a check, and its return value is dropped; anything it throws
                    // ends up in the Right case.
                    receiver.handleResponse(response)
                    val data = receiver.handleResponseData(response)
                    Either.Left<PublicProfile, Exception>(PublicProfile(data))
                } catch (e: Exception) {
                    Either.Right<PublicProfile, Exception>(e)
                }
            })
        }.orEmpty()

        val appAccounts = data.optJSONObject("appAccounts")
        val appAccountResults = appAccounts?.let { js ->
            js.keys().asSequence().associateBy({ IdSocialAccount.AppAccount(AppAccountId.AppAccountIdParser.parse(it)) }, {
                try {
                    val response = js.getJSONObject(it)
                    receiver.handleResponse(response)
                    val data = receiver.handleResponseData(response)
                    Either.Left<PublicProfile, Exception>(PublicProfile(data))
                } catch (e: Exception) {
                    Either.Right<PublicProfile, Exception>(e)
                }
            })
        }.orEmpty()

        // Either section may be missing, and a missing section adds nothing to the result.
        return scidResults + appAccountResults
    }
}

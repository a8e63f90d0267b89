/*
 * Turns one exception into a result map that gives every stored account the same failure as
 * Either.Right.
 */
package account.linking

import app.ui.util.Either
import com.sellerex.id.model.IdSocialAccount

class ErrorMapperForAccountsAlt(
    private val accounts: List<IdSocialAccount>
) : (Exception) -> Map<Any, Either<Boolean, Exception>> {

    override fun invoke(error: Exception): Map<Any, Either<Boolean, Exception>> {
        // Duplicate accounts collapse into one key, and an empty list yields an empty map.
        return accounts.associate { account ->
            account to Either.Right(error)
        }
    }
}

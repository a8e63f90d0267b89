/*
 * Spreads one failure over a whole batch: each listed account maps to Right of that same error,
 * and an empty list yields an empty map.
 */
package account.linking

import app.id.model.PublicProfile
import app.ui.util.Either
import com.sellerex.id.model.IdSocialAccount

class ErrorMapper(private val accounts: List<IdSocialAccount>) : (Exception) -> Map<IdSocialAccount, Either<PublicProfile, Exception>> {
    override fun invoke(error: Exception): Map<IdSocialAccount, Either<PublicProfile, Exception>> {
        return accounts.associateWith { Either.Right(error) }
    }
}

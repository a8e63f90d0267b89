/*
 * Pulls the bound account's entry out of a batch result and turns it into true or an exception.
 */
package app.profile2

import account.linking.ApiException
import app.ui.util.Either
import com.sellerex.id.model.IdSocialAccount

internal class SocialAccountResultMapper(
    val account: IdSocialAccount
) : Function1<Map<IdSocialAccount, Either<Any, Throwable>>, Boolean> {

    override fun invoke(it: Map<IdSocialAccount, Either<Any, Throwable>>): Boolean {
        // Left gives true, Right rethrows its own throwable, and a map with no entry for the
        // account throws ApiException("generic").
        return when (val either = it[account]) {
            is Either.Left -> {
                true
            }
            is Either.Right -> {
                throw either.value
            }
            else -> {
                throw ApiException("generic")
            }
        }
    }

}

/*
 * Picks one account's profile from a batch of per-account results. A Left yields the profile, a
 * Right rethrows its exception, and an absent account throws ApiException("generic").
 */
package app.profile2

import account.linking.ApiException
import app.id.model.PublicProfile
import app.ui.util.Either
import com.sellerex.id.model.IdSocialAccount

class SocialAccountProfileLookup(val socialAccount: IdSocialAccount) :
    Function1<Map<IdSocialAccount, Either<PublicProfile, Exception>>, PublicProfile> {
    override fun invoke(allResponses: Map<IdSocialAccount, Either<PublicProfile, Exception>>): PublicProfile {
        return when (val response = allResponses[socialAccount]) {
            is Either.Left -> response.value
            is Either.Right -> throw response.value
            null -> throw ApiException("generic")
        }
    }
}

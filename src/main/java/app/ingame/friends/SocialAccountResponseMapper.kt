/*
 * Maps failed per-account responses to exceptions, keyed by each matching friend's appAccount.
 */
package app.ingame.friends

import com.sellerex.id.model.IdSocialAccount
import app.ui.util.Either

class SocialAccountResponseMapper(private val accounts: List<FriendRow>) :
    (Map<IdSocialAccount, Either<*, *>>) -> Map<String, Exception> {
    override fun invoke(response: Map<IdSocialAccount, Either<*, *>>)
            : Map<String, Exception> {
        // Later friends that share a profile account overwrite earlier ones.
        val matchAccounts = accounts.associate { friend -> friend.profile.account to friend.appAccount }
        // Non-null right values are cast to Exception, and accounts without a matching friend are
        // dropped.
        return response.filter { it.value.rightValue() != null }
            .mapValues { it.value.rightValue() as Exception }
            .mapNotNull { (account, exception) ->
                return@mapNotNull matchAccounts[account]?.let { it to exception } }
            .toMap()
    }
}

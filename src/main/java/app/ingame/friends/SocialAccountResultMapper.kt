package app.ingame.friends

import com.sellerex.id.model.IdSocialAccount
import app.ui.util.Either

/**
 * Maps each failed response to its error, keyed by the app account of the matching provided account
 */
class SocialAccountResultMapper(private val accounts: List<FriendRow>) :
    (Map<IdSocialAccount, Either<*, *>>) -> Map<String, Exception> {

    override fun invoke(response: Map<IdSocialAccount, Either<*, *>>)
            : Map<String, Exception> {

        // If two rows share a profile account, the later row's app account is used.
        val matchAccounts = accounts.associate { account -> account.profile.account to account.appAccount }
        // Left values are successes and are skipped; failures for accounts not among the rows are
        // dropped too.
        return response.filter { it.value.rightValue() != null }.mapValues { it.value.rightValue() as Exception }
            .mapNotNull { (account, exception) ->
                return@mapNotNull matchAccounts[account]?.let { it to exception }
            }
            .toMap()
    }
}

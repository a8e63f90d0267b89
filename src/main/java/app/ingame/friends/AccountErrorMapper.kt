/*
 * Pairs one exception with every listed friend's appAccount; duplicate accounts keep one entry.
 */
package app.ingame.friends

class AccountErrorMapper(private val accounts: List<FriendRow>)
    : (Exception) -> Map<String, Exception> {

    override fun invoke(exception: Exception): Map<String, Exception> = accounts.associate { friend -> friend.appAccount to exception }
}

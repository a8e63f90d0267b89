package app.ingame.friends

/**
 * Map error into Map<appAccount, exception> using accounts
 */
class ErrorAccountMapper(private val accounts: List<FriendRow>) : (Exception) -> Map<String, Exception> {
    override fun invoke(exception: Exception): Map<String, Exception> {
        // An empty account list gives an empty map, so no row is reported as failed.
        return accounts.associate { account -> account.appAccount to exception }
    }
}

/*
 * Identifies an account within one app and converts it to and from a colon-joined string key.
 */
package app.id.model

data class AppAccountId(
    val account: String,
    val app: AppId,
) {

    fun toKey() = "${app.toKey()}:$account"

    override fun toString(): String = "IdAppAccount(" +
            "account=$account" +
            ", app=$app" +
            ")"

    object AppAccountIdParser {
        // Reads keys in the "game-environment:account" form written by toKey()
        fun parse(s: String): AppAccountId {
            // limit = 2 keeps later colons inside the account; text without a colon throws.
            val (appString, account) = s.split(":", limit = 2)
            val (game, environment) = appString.split("-", limit = 2)
            return AppAccountId(account, AppId(game, environment))
        }
    }

}

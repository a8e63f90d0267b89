package app.ui.util

/**
 * The account server's service URLs, all under serverUrl (IdConfiguration.serverUrl), so no host is
 * named in code. Callers append the version suffix (/v1, /v3, ...) and the method.
 */
data class Endpoints(val productionScidEnabled: Boolean, val serverUrl: String) {
    private val base = serverUrl.trimEnd('/')

    val sessionUrl = "$base/session"
    val profileUrl = "$base/profile"
    val accountUrl = "$base/account"
    val scidUrl = "$base/scid"
    val gameAccountUrl = "$base/game-account"
    val guestUrl = "$base/guest"
    val friendsUrl = "$base/friends"
    val manifestUrl = "$base/assets"

    /** The websocket: http becomes ws and https becomes wss. */
    val sessionTokensUrl = "${base.replaceFirst(Regex("^http"), "ws")}/ws"
}

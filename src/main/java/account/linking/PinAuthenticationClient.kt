package account.linking

import io.sentry.android.ndk.a_2
import kotlinx.coroutines.Deferred

/** The change-email and account-protection callers name the PIN authentication client by these. */
typealias EmailChangeHelper = PinAuthenticationClient
typealias ErrorHelper = PinAuthenticationClient

/**
 * The account server's PIN authentication: start mails (or, with type PHONE, texts) a PIN for one scope
 * and answers a state; complete trades that state and the PIN for an authentication token of the scope.
 */
class PinAuthenticationClient(val client: ApiClient) {
    /** The helper the error mappers of the protection flows are made with. */
    val stateHolder: ErrorHelper get() = this

    fun startPinAuthentication(identifier: String, scope: String, type: String? = null): Deferred<String> =
        a_2.M(client.request("pinAuthentication.start", mapOf("identifier" to identifier, "scope" to scope, "type" to type))) {
            ApiClient.getData(it).getString("state")
        }

    fun completePinAuthentication(state: String, pin: String, scope: String): Deferred<String> =
        a_2.M(client.request("pinAuthentication.complete", mapOf("state" to state, "pin" to pin, "scope" to scope))) {
            ApiClient.getData(it).getString("authenticationToken")
        }

    companion object {
        /** An expired PIN authentication of the change-email flow; other errors pass through. */
        fun mapChangeEmailError(helper: EmailChangeHelper, e: Exception): Exception =
            if (e is ApiException && e.error == "expired") ApiException("change_email_expired") else e
    }
}

/** The PIN authentication client of the same server as this client. */
val ApiClient.auth: EmailChangeHelper get() = PinAuthenticationClient(this)

/**
 * The account server's account-protection calls, under the names their callers use: PIN authentication,
 * recovery codes and the elsaTo requests of client.
 */
class AccountProtectionApi(val client: ApiClient) {
    val pinAuthentication = PinAuthenticationClient(client)
    val pinAuth get() = pinAuthentication
    val authApiClient get() = pinAuthentication
    val account get() = this
    val elsaTo get() = this

    /** New recovery codes and the token that elsaTo.enable takes for them. */
    fun generateRecoveryCodes(): Deferred<Pair<List<String>, String>> =
        a_2.M(client.request("elsaTo.generateRecoveryCodes")) { json ->
            val data = ApiClient.getData(json)
            val codes = data.getJSONArray("codes")
            Pair((0 until codes.length()).map { codes.getString(it) }, data.getString("token"))
        }

    /** Completes the email PIN of state for the account/elsaTo.modify scope; answers its authentication token. */
    fun modifyElsaTo(state: String, pin: String): Deferred<String> =
        a_2.O(pinAuthentication.completePinAuthentication(state, pin, "account/elsaTo.modify"), ExpiredErrorHandler(pinAuthentication))
}

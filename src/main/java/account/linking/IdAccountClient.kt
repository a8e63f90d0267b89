/*
 * Sends account confirmation and login requests to the ID service, each keyed by an email and a
 * pin, and returns a Deferred model. Each method builds an email/pin parameter map and issues the
 * request. The request is then passed to a_2.M with getData, and that result to a_2.M again with a
 * model factory. A null email skips the request and returns an already-failed Deferred holding
 * ProtectionException("generic"), so the caller sees the error only when it awaits.
 */
package account.linking

import app.id.model.ScidToken
import app.id.model.LoginValidateResponse
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Makes requests to ID account relating commands.
 */
class IdAccountClient(url: String, token: String?) : BaseApiClient(url, token) {

    /**
     * Confirms account creation for the given email.
     *
     * @param pin The verification code.
     */
    fun confirmCreate(email: String?, pin: String): Deferred<ScidToken.BoundScidToken> {
        // A null email skips the request and falls through to the failed Deferred below.
        email?.let {
            val params = mapOf<String, Any?>(
                "email" to it,
                "pin" to pin
            )

            // create.confirm goes through post, while both login calls use requestAsync with an
            // extra argument in second position.
            val req = post("create.confirm", params)
            return a_2.M(a_2.M(req, ::getData), ScidToken::BoundScidToken)
        }
        // Send error
        val err = ProtectionException("generic")
        // This Deferred is completed exceptionally at once, so await rethrows the
        // ProtectionException and no network call happens on this path.
        val respond: CompletableDeferred<ScidToken.BoundScidToken> = CompletableDeferred()
        respond.completeExceptionally(err)
        return respond
    }

    /**
     * Confirm an email to log into ID account.
     *
     * @param pin The verification code.
     */
    fun loginConfirm(email: String?, pin: String?, leaveProxy: Boolean): Deferred<ScidToken> {
        // pin is nullable here and goes into the map as given.
        email?.let {
            val params = mapOf<String, Any?>(
                "email" to it,
                "pin" to pin
            )

            // leaveProxy true passes an empty string as the second argument, and false passes
            // null. requestAsync decides what that value means.
            val request = requestAsync(
                "login.confirm",
                if (leaveProxy) "" else null,
                params
            )

            // The model comes from ScidToken.parser.parse rather than a constructor, so the result
            // type is the base ScidToken.
            return a_2.M(a_2.M(request, ::getData), ScidToken.parser::parse)
        }
        val err = ProtectionException("generic")
        val respond: CompletableDeferred<ScidToken> = CompletableDeferred()
        respond.completeExceptionally(err)
        return respond
    }

    /**
     * Validates an email for ID account login.
     */
    fun loginValidate(email: String?, pin: String, leaveProxy: Boolean): Deferred<LoginValidateResponse> {
        email?.let {
            val params = mapOf<String, Any?>(
                "email" to it,
                "pin" to pin
            )

            val req = requestAsync("login.validate", if (leaveProxy) "" else null, params)
            // The data unwrapped by getData is handed to the LoginValidateResponse constructor.
            return a_2.M(a_2.M(req, ::getData), ::LoginValidateResponse)
        }

        val err = ProtectionException("generic")
        val respond: CompletableDeferred<LoginValidateResponse> = CompletableDeferred()
        respond.completeExceptionally(err)
        return respond
    }
}

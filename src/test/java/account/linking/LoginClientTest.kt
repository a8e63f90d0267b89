/*
 * Runs the login exchange through the session's account client against a local AccountServer. The
 * login request makes the server issue a PIN, a wrong PIN is refused with invalid_pin, and the PIN
 * the server recorded yields a non-empty scid token. Context and delegate are set before
 * updateSharedServices, and accountClient is read only after it, so the client works against the
 * URL that server.start() returned.
 */
package account.linking

import accountserver.AccountServer
import com.sellerex.id.SupercellId
import host.HostExample
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

/** Logs in through the session's own account client against the stand-in server, as the login pages do. */
@RunWith(RobolectricTestRunner::class)
class LoginClientTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun logsInWithTheMailedPinAndRefusesAWrongOne() {
        SupercellId.weakContext = WeakReference(RuntimeEnvironment.getApplication())
        SupercellId.delegate = HostExample.PrintingDelegate(HostExample.configuration(server.start()))
        SupercellId.updateSharedServices()
        server.addAccount("ann@example.com", "Ann")
        val client = SupercellId.sharedServices.accountClient

        runBlocking {
            // The login request comes first, because it makes the server issue the PIN that pinFor
            // reads further down.
            client.request("login", mapOf("email" to "ann@example.com", "lang" to "en", "remember" to "true")).await()
            // runCatching keeps the refused validation as a failure value, so its ApiException
            // message can be checked instead of ending the test.
            val wrong = runCatching { client.loginValidate("ann@example.com", "000000x", false).await() }
            assertEquals("invalid_pin", (wrong.exceptionOrNull() as ApiException).message)

            // pinFor returns the PIN the server issued for the login scope and this email, so
            // confirming with it succeeds.
            val token = client.loginConfirm("ann@example.com", server.pinFor("login", "ann@example.com"), false).await()
            assertTrue(token.scidToken.isNotEmpty())
        }
    }
}

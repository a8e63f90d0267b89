/*
 * A client rooted at the given URL plus "/v1" that acknowledges a notification. It sends the event
 * and token as a notification.ack request, using the user session's game account token.
 */
package account.linking

import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2

class NotificationAcker(
    url: String,
    clientId: String
) : BaseApiClient(
    "$url/v1",
    clientId
) {

    fun acknowledgeNotification(event: String?, token: String) {
        // event may be null and is put into the parameters as null.
        val params = mapOf(
            "event" to event,
            "token" to token
        )
        // The async request and a ResponseDataHandlerH bound to this client are passed together to
        // a_2.M.
        a_2.M(
            requestAsync("notification.ack", SupercellId.sharedServices.userSession.gameAccountToken, params),
            ResponseDataHandlerH(this)
        )
    }
}

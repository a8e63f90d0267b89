/*
 * Keeps one OkHttp WebSocket open to the configured url and turns the binary ServerMessage frames
 * it receives into in-app notifications or presence-store updates. connect() builds a protobuf
 * ClientToken, sends it as a query parameter, and stores the new socket in webSocket. Most
 * listener callbacks first check that their socket is still that stored one, so events from a
 * replaced or closed socket are ignored. When the current socket closes or fails, disconnect()
 * clears it and the companion's scheduleReconnect starts a RetryTask on a Timer; each retry
 * doubles the wait. A ResetBackoffTask scheduled in onOpen restores the short delay once a
 * connection has stayed up for 10 s, and nothing reconnects unless reconnectEnabled is true.
 */
package account.linking

import android.net.Uri
import android.util.Base64
import androidx.lifecycle.TimestampConversion
import app.async.BackgroundScope
import app.async.TaskDispatchers
import app.id.model.AppId
import app.id.model.IdPresenceStatus
import app.id.model.Notification
import app.id.model.PendingFriend
import app.id.model.ShopItem
import app.id.model.ShopProduct
import app.profile2.IgnoreErrorHandler
import app.profile2.PresenceStore
import app.profile2.PresenceSyncHandler
import app.protocol.Platform
import app.tasks.TaskBuilders
import app.util.CommonUtils
import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.websocket.proxy.protocol.ClientToken
import com.sellerex.websocket.proxy.protocol.ServerMessage
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage
import io.sentry.android.ndk.a_2
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * The three constructor values are mutable, so a caller can assign a new url or token; the next
 * connect() picks it up.
 */
class WebSocketClient(
    var url: String,
    var appToken: String?,
    var accountToken: String?
) {

    /**
     * Non-null from connect() until disconnect(); besides being the live socket, it is the
     * identity the listener compares against to drop callbacks from older sockets.
     */
    var webSocket: WebSocket? = null
    /**
     * A fresh Timer is created for every scheduling, because a cancelled java.util.Timer cannot
     * accept new tasks.
     */
    var reconnectTimer: Timer? = null
    var resetDelayTimer: Timer? = null
    /**
     * Starts false, so scheduleReconnect does nothing until something sets it.
     */
    var reconnectEnabled: Boolean = false
    /**
     * With a 10 s ping interval, OkHttp fails the connection when a pong does not come back in
     * time; that failure arrives in onFailure and leads to a reconnect.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .pingInterval(10, TimeUnit.SECONDS)
        .build()
    /**
     * Base reconnect wait in milliseconds. RetryTask doubles it, onOpen clamps it to 100..10000,
     * and ResetBackoffTask sets it back to 100.
     */
    var reconnectDelay: Long = 100

    /**
     * This does nothing while a socket is held, when url is empty, or when appToken is null. None
     * of these cases schedules a retry, and a null appToken also cancels a pending one.
     */
    fun connect() {
        if (this.webSocket != null) {
            return
        }
        if (this.url.isEmpty()) {
            return
        }
        val token = this.appToken ?: run {
            reconnectTimer?.cancel()
            reconnectTimer = null
            return
        }
        // The token carries the app token and, when present, the account token and Android id,
        // plus the accept-language form of the current locale, so the server can identify the
        // client from the URL alone.
        val clientToken = ClientToken.newBuilder()
            .setVersion(1)
            .setSdkVersion(4872)
            .setPlatform(Platform.PLATFORM_ANDROID)
            .apply {
                // setAndroidId is called only with a non-null id; otherwise the field is left
                // unset in the message.
                BaseApiClient.getAndroidId()?.let { setAndroidId(it) }
            }
            .setAppToken(token)
            .apply {
                this@WebSocketClient.accountToken?.let {
                    setAccountToken(it)
                }
            }
            .setLanguage(CommonUtils.toAcceptLanguage(SupercellId.sharedServices.settings.locale))
            .build()

        // The serialized protobuf bytes are encoded URL-safe and without line breaks, so the
        // result can sit in a query string without '+', '/' or newline characters.
        fun encodeTokenBase64(clientToken: ClientToken): String {
            val protoBytes = clientToken.toByteArray()
            return Base64.encodeToString(protoBytes, Base64.URL_SAFE or Base64.NO_WRAP)
        }

        val urlWithToken = Uri.parse(this.url).buildUpon()
            .appendQueryParameter("token", encodeTokenBase64(clientToken))
            .build().toString()

        // If the built string is not a usable http/ws URL, Request.Builder throws. The method then
        // returns with webSocket still null and schedules no retry.
        val request = try {
            Request.Builder().url(urlWithToken).build()
        } catch (e: Exception) {
            return
        }

        // The socket is stored before it opens. A second connect() call during the handshake
        // therefore returns early instead of opening a parallel connection.
        this.webSocket = client.newWebSocket(request, this.listener)
    }

    val listener = object : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            // A socket opened after it was replaced or cleared is closed at once with the normal
            // code 1000, so only one connection stays active.
            if (webSocket != this@WebSocketClient.webSocket) {
                webSocket.close(1000, null)
                return
            }

            "WebSocketClient onOpen $response".toString()

            // Clamps the stored delay into 100..10000 ms; for example 20000 becomes 10000 and 50
            // becomes 100.
            reconnectDelay = min(10000L, max(100L, reconnectDelay))
            // The connection is up, so any retry still pending is cancelled to avoid opening a
            // second socket.
            reconnectTimer?.cancel()
            reconnectTimer = null
            resetDelayTimer?.cancel()
            // If this socket fails within 10 s, disconnect() cancels this timer before it fires.
            // The doubled delay then survives, so a link that drops right after opening keeps
            // backing off.
            resetDelayTimer = Timer("WebSocketClient.resetReconnectDelay")
            resetDelayTimer?.schedule(ResetBackoffTask(this@WebSocketClient), 10000L)

            // Presence is fetched only when the presence setting is on and the profile client has
            // a token, the same conditions the PRESENCE frame handler checks.
            if (SupercellId.sharedServices.settings.webSocketPresenceEnable && SupercellId.sharedServices.profileClient.token != null) {
                // request the current presence state and hand it to the presence store
                val presenceStore = SupercellId.sharedServices.presenceStore
                val profileClient = SupercellId.sharedServices.profileClient
                // The state request runs in the background scope; its result and errors go to the
                // handlers attached on the following lines.
                val request = TaskBuilders.startAsync(
                    BackgroundScope,
                    TaskDispatchers.background,
                    { profileClient.get("state.get", StateDecoder) }
                )
                a_2.g(request, LogErrorHandler)
                a_2.f(request, LogoutOnExpiredHandler)
                a_2.F(request, PresenceSyncHandler(presenceStore), IgnoreErrorHandler, null)
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Only binary frames carry ServerMessage; a text frame is checked against the current
            // socket and produces no other action.
            if (webSocket != this@WebSocketClient.webSocket) {
                return
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            if (webSocket != this@WebSocketClient.webSocket) {
                return
            }
            // A frame that does not parse as a ServerMessage is dropped without logging or closing
            // the socket.
            val message = try {
                ServerMessage.parseFrom(bytes.toByteArray())
            } catch (e: Exception) {
                return
            }

            when (message.dataCase) {
                ServerMessage.DataCase.NOTIFICATION -> {
                    val presentingActivity = SupercellId.presentingActivity
                    // With no presenting activity, the notification is discarded rather than
                    // queued, so nothing received in that state is shown later.
                    if (presentingActivity == null) {
                        return
                    }
                    if (!SupercellId.sharedServices.settings.webSocketNotificationsEnabled) {
                        return
                    }

                    message.notification.kindCase.name
                    val notificationQueue = SupercellId.sharedServices.notificationQueue
                    val notificationMessage = message.notification

                    // Missing times fall back to now, except expiration, which falls back to one
                    // day ahead. A message with no timestamps is therefore valid at once and
                    // expires a day after receipt.
                    val args = Notification.NotificationArgs(
                        SupercellId.sharedServices.settings.gameAccountPid,
                        SupercellId.sharedServices.settings.gameAccountPt,
                        if (notificationMessage.hasIssuedAt()) TimestampConversion.toDate(notificationMessage.issuedAt) else Date(),
                        if (notificationMessage.hasExpiration()) {
                            TimestampConversion.toDate(notificationMessage.expiration)
                        } else {
                            // default expiration: one day from now
                            Date().apply { time += 86400000L }
                        },
                        if (notificationMessage.hasNotBefore()) TimestampConversion.toDate(notificationMessage.notBefore) else Date()
                    )

                    // Each branch yields null when a required field is missing or empty; a null
                    // result means the message is dropped without an error.
                    val parsedNotification: Notification? = when (notificationMessage.kindCase) {
                        NotificationMessage.KindCase.ADD_INGAME_FRIENDS -> {
                            val addIngameFriends = notificationMessage.addIngameFriends
                            // Only a non-empty token produces a notification; an empty string is
                            // treated the same as a missing one.
                            addIngameFriends.token?.takeIf { it.isNotEmpty() }?.let {
                                Notification.AddIngameFriends(it, args)
                            }
                        }

                        NotificationMessage.KindCase.FRIEND_REQUESTS_PENDING -> {
                            val friendRequestsPending = notificationMessage.friendRequestsPending
                            val token = friendRequestsPending.token?.takeIf { it.isNotEmpty() }
                            if (token == null) {
                                null
                            } else {
                                // Empty sender names become null, and each sender image goes
                                // through the ProfileImage factory.
                                val senders = friendRequestsPending.fromList.map { sender ->
                                    PendingFriend(
                                        sender.fromScid,
                                        sender.name?.takeIf { it.isNotEmpty() },
                                        ProfileImage.factory.fromIdImage(sender.image)
                                    )
                                }
                                if (senders.isEmpty()) {
                                    null
                                } else {
                                    val count = friendRequestsPending.count
                                    // The total must cover the listed senders. For example, count
                                    // 3 with 2 senders passes, but count 1 with 2 senders drops
                                    // the message.
                                    if (count < senders.size) {
                                        null
                                    } else {
                                        Notification.FriendRequestsPending(
                                            token, senders, count, friendRequestsPending.onlyNewRequests, args
                                        )
                                    }
                                }
                            }
                        }

                        NotificationMessage.KindCase.PROMOTION -> {
                            val promotion = notificationMessage.promotion
                            val token = promotion.token?.takeIf { it.isNotEmpty() }
                            // dataJsonUrl is read only after the token passed, and both must be
                            // non-empty.
                            val dataJsonUrl = if (token != null) promotion.dataJsonUrl?.takeIf { it.isNotEmpty() } else null
                            if (token != null && dataJsonUrl != null) {
                                Notification.Promotion(dataJsonUrl, token, args, null)
                            } else {
                                null
                            }
                        }

                        NotificationMessage.KindCase.FRIEND_REQUEST_CREATED -> {
                            val friendRequestCreated = notificationMessage.friendRequestCreated
                            // The requester account must parse; name and image are optional, with
                            // an empty name becoming null.
                            val account = IdSocialAccount.Parser.fromProto(friendRequestCreated.requesterAccount)
                            if (account != null) {
                                val requesterName = friendRequestCreated.requesterName?.takeIf { it.isNotEmpty() }
                                val image = ProfileImage.factory.fromIdImage(friendRequestCreated.requesterImage)
                                Notification.FriendRequestCreated(account, requesterName, image, args)
                            } else {
                                null
                            }
                        }

                        NotificationMessage.KindCase.FRIEND_REQUEST_ACCEPTED -> {
                            val friendRequestAccepted = notificationMessage.friendRequestAccepted
                            val requestee = friendRequestAccepted.requestee
                            val account = IdSocialAccount.Parser.fromProto(requestee.account)
                            val friend = if (account != null) {
                                // Unlike the other branches, the requestee name is passed on as
                                // received, without turning an empty string into null.
                                val image = ProfileImage.factory.create(requestee.image?.avatarImage, requestee.image?.imageUrl)
                                IdFriend(account, requestee.name, image)
                            } else {
                                null
                            }
                            friend?.let { Notification.FriendRequestNotification(it, args) }
                        }

                        NotificationMessage.KindCase.FRIEND_REQUEST_REJECTED -> {
                            val friendRequestRejected = notificationMessage.friendRequestRejected
                            // The only requirement is that the requestee account parses; the
                            // resulting type is built from it and the shared args.
                            IdSocialAccount.Parser.fromProto(friendRequestRejected.requesteeAccount)?.let {
                                Notification.AccountLinkedNotification(it, args)
                            }
                        }

                        NotificationMessage.KindCase.FRIEND_REQUEST_CANCELLED -> {
                            val friendRequestCancelled = notificationMessage.friendRequestCancelled
                            IdSocialAccount.Parser.fromProto(friendRequestCancelled.requesterAccount)?.let {
                                Notification.AccountUnlinkedNotification(it, args)
                            }
                        }

                        NotificationMessage.KindCase.FRIEND_REMOVED -> {
                            val friendRemoved = notificationMessage.friendRemoved
                            IdSocialAccount.Parser.fromProto(friendRemoved.removedAccount)?.let {
                                Notification.AccountChangedNotification(it, args)
                            }
                        }

                        NotificationMessage.KindCase.INVITE_TO_PLAY_RECEIVED -> {
                            val inviteToPlayReceived = notificationMessage.inviteToPlayReceived
                            // The application string must contain a hyphen before it is split.
                            val inviterApplication = inviteToPlayReceived.inviterApplication?.takeIf { it.isNotEmpty() && it.contains("-") }
                            if (inviterApplication == null) {
                                null
                            } else {
                                // Splitting at the first hyphen only: "abc-def-ghi" gives
                                // AppId("abc", "def-ghi").
                                val parts = inviterApplication.split("-", limit = 2)
                                val appId = AppId(parts[0], parts[1])
                                val account = IdSocialAccount.Parser.fromProto(inviteToPlayReceived.inviterAccount)
                                // Each of link, messageKey and buttonKey is read only if the
                                // previous value was found. A missing account or any empty key
                                // leaves the later ones null, and the check below drops the
                                // message.
                                val link = if (account != null) inviteToPlayReceived.link?.takeIf { it.isNotEmpty() } else null
                                val messageKey = if (link != null) inviteToPlayReceived.messageKey?.takeIf { it.isNotEmpty() } else null
                                val buttonKey = if (messageKey != null) inviteToPlayReceived.buttonKey?.takeIf { it.isNotEmpty() } else null
                                if (account != null && link != null && messageKey != null && buttonKey != null) {
                                    val inviterName = inviteToPlayReceived.inviterName?.takeIf { it.isNotEmpty() }
                                    // Empty avatar and URL strings become null before the image is
                                    // created, so the factory sees only real values.
                                    val avatarImage = inviteToPlayReceived.inviterImage.avatarImage?.takeIf { it.isNotEmpty() }
                                    val imageUrl = inviteToPlayReceived.inviterImage.imageUrl?.takeIf { it.isNotEmpty() }
                                    val image = ProfileImage.factory.create(avatarImage, imageUrl)
                                    Notification.InviteToPlay(
                                        account, inviterName, image, link, appId, messageKey, buttonKey, args
                                    )
                                } else {
                                    null
                                }
                            }
                        }

                        NotificationMessage.KindCase.INVITE_TO_PLAY_REJECTED -> {
                            val inviteToPlayRejected = notificationMessage.inviteToPlayRejected
                            IdSocialAccount.Parser.fromProto(inviteToPlayRejected.inviteeAccount)?.let {
                                Notification.SocialAccountNotification(it, args)
                            }
                        }

                        NotificationMessage.KindCase.PURCHASES_RECEIVED -> {
                            val purchasesReceived = notificationMessage.purchasesReceived
                            // A product that fails to convert does not drop the message; it
                            // becomes null, and the notification is still built if the token is
                            // present.
                            val product = try {
                                ShopProduct(purchasesReceived.product)
                            } catch (e: Exception) {
                                null
                            }
                            val productQuantity = purchasesReceived.productQuantity
                            val token = purchasesReceived.token?.takeIf { it.isNotEmpty() }
                            if (token != null) {
                                // Each shop item that throws during conversion is skipped on its
                                // own. The notification keeps the rest, and may have an empty
                                // list.
                                val items = purchasesReceived.shopItemsList.mapNotNull {
                                    try {
                                        ShopItem(it)
                                    } catch (e: Exception) {
                                        null
                                    }
                                }
                                Notification.PurchasesReceived(product, productQuantity, items, token, args)
                            } else {
                                null
                            }
                        }

                        NotificationMessage.KindCase.DONATION_ACCEPTED -> {
                            val donationAccepted = notificationMessage.donationAccepted
                            donationAccepted.id?.takeIf { it.isNotEmpty() }?.let {
                                Notification.LinkNotification(it, args)
                            }
                        }

                        NotificationMessage.KindCase.DONATION_REJECTED -> {
                            val donationRejected = notificationMessage.donationRejected
                            donationRejected.id?.takeIf { it.isNotEmpty() }?.let {
                                Notification.TokenNotification(it, args)
                            }
                        }

                        NotificationMessage.KindCase.DONATION_RECEIVED -> {
                            val donationReceived = notificationMessage.donationReceived
                            val item = try {
                                ShopItem(donationReceived.shopItem)
                            } catch (e: Exception) {
                                null
                            }
                            // The token is read only when the item converted; both are required.
                            val token = if (item != null) donationReceived.token?.takeIf { it.isNotEmpty() } else null
                            if (item != null && token != null) {
                                Notification.DonationReceived(item, token, args)
                            } else {
                                null
                            }
                        }

                        NotificationMessage.KindCase.CUSTOM -> {
                            val custom = notificationMessage.custom
                            // messageKey, link and logoImageKey are required. buttonKey and
                            // gameIconKey are optional and become null when empty.
                            val messageKey = custom.messageKey?.takeIf { it.isNotEmpty() }
                            if (messageKey == null) {
                                null
                            } else {
                                val buttonKey = custom.buttonKey?.takeIf { it.isNotEmpty() }
                                val link = custom.link?.takeIf { it.isNotEmpty() }
                                val logoImageKey = if (link != null) custom.logoImageKey?.takeIf { it.isNotEmpty() } else null
                                if (link != null && logoImageKey != null) {
                                    val gameIconKey = custom.gameIconKey?.takeIf { it.isNotEmpty() }
                                    Notification.Custom(messageKey, buttonKey, link, logoImageKey, gameIconKey, args)
                                } else {
                                    null
                                }
                            }
                        }

                        NotificationMessage.KindCase.PING -> {
                            val ping = notificationMessage.ping
                            ping.token?.takeIf { it.isNotEmpty() }?.let {
                                Notification.TextNotification(it, args)
                            }
                        }

                        else -> null
                    }

                    if (parsedNotification != null) {
                        // A null result from the queue's duplicate filter means nothing is handed
                        // on for display.
                        val filteredNotification = notificationQueue.filterDuplicate(parsedNotification)
                        if (filteredNotification != null) {
                            notificationQueue.handleNotification(presentingActivity, filteredNotification)
                        }
                    }
                }

                ServerMessage.DataCase.PRESENCE -> {
                    // Presence frames are ignored when the setting is off or there is no profile
                    // token, which keeps the store in step with the initial fetch made in onOpen.
                    if (!SupercellId.sharedServices.settings.webSocketPresenceEnable) {
                        return
                    }

                    if (SupercellId.sharedServices.profileClient.token == null) {
                        return
                    }
                    // The presences are built from the frame's presence list and passed to the
                    // store below.
                    val presences = IdPresenceStatus.fromPresenceList(message.presence.presencesList)
                    presences.toString()
                    // Only presences are added here, so the removed list is always empty.
                    SupercellId.sharedServices.presenceStore.update(PresenceStore.PresenceAction.Update(
                        added = presences,
                        removed = emptyList()
                    ))
                }

                else -> {
                }
            }

        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Replying to the server's close with code 1000 completes the close handshake, after
            // which OkHttp delivers onClosed.
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // After disconnect(), webSocket no longer matches, so a close that the client started
            // itself does not trigger a reconnect.
            if (webSocket != this@WebSocketClient.webSocket) {
                return
            }
            // Clearing the field first lets the retry's connect() get past its already-connected
            // check.
            this@WebSocketClient.disconnect()
            scheduleReconnect(this@WebSocketClient)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            "WebSocketClient onFailure ${t.message} $response".toString()
            // The log runs for every socket, but only the current one leads to cleanup and a
            // retry.
            if (webSocket != this@WebSocketClient.webSocket) {
                return
            }
            // A 401 clears the app token, so the retry's connect() returns early and cancels the
            // retry timer; nothing reconnects until a new appToken is assigned.
            if (response?.code == 401) {
                this@WebSocketClient.appToken = null
            }
            this@WebSocketClient.disconnect()
            scheduleReconnect(this@WebSocketClient)
        }
    }

    /**
     * Cancels the pending backoff reset but not a pending reconnect, so a retry already scheduled
     * can still call connect().
     */
    fun disconnect() {
        resetDelayTimer?.cancel()
        resetDelayTimer = null
        val socket = this.webSocket
        if (socket != null) {
            // The field is cleared before close(), so the onClosed or onFailure that this socket
            // later reports fails the identity check and schedules nothing.
            this.webSocket = null
            socket.close(1000, "Goodbye !")
        }
    }

    companion object {
        /**
         * Every close or failure of the current socket ends here, but the call does nothing unless
         * reconnectEnabled is set.
         */
        fun scheduleReconnect(client: WebSocketClient) {
            if (!client.reconnectEnabled) {
                return
            }

            // add up to one second of random jitter
            val randomDelay = client.reconnectDelay + (Math.random() * 1000).toLong()
            // Replacing any earlier timer keeps at most one retry pending.
            client.reconnectTimer?.cancel()
            client.reconnectTimer = Timer("WebSocketClient.reconnect")
            client.reconnectTimer!!.schedule(RetryTask(client), randomDelay)
        }
    }
}

/** Scheduled 10 s after a connection opens: a connection that stayed up starts the backoff over. */
class ResetBackoffTask(private val client: WebSocketClient) : TimerTask() {
    override fun run() {
        // 100 is also the floor that onOpen clamps to, so backoff restarts from its smallest wait.
        client.reconnectDelay = 100
    }
}

/** One reconnect attempt; the wait before the next one doubles, up to 10 s. */
class RetryTask(private val client: WebSocketClient) : TimerTask() {
    override fun run() {
        // The delay is doubled before connecting, so the wait after a failed attempt is longer
        // than the previous one: 100, 200, 400 and so on up to 6400, then held at 10000 ms, plus
        // jitter each time.
        client.reconnectDelay = min(10000L, client.reconnectDelay * 2)
        // If appToken was cleared after a 401, connect() returns without opening a socket and no
        // further retry is scheduled.
        client.connect()
    }
}

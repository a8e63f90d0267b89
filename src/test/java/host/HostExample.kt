package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import accountserver.AccountServer
import app.id.model.ScidToken
import app.profile.SettingsGeneralFragment
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdConnectedGame
import com.sellerex.id.IdFriend
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.NormalizedError
import dialogs.ErrorDialogFragment
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * The host example: plays the game's part. It sets the facade's context and delegate, presents the
 * screen named by -Dpresent (Login by default) over its own activity, lets the UI run, prints the
 * texts the screen shows and saves a PNG of the window to target/host-<name>.png.
 *
 *     mvn -B -o test -Dtest=HostExample -Dpresent=Login
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
class HostExample {

    /** The game's side of the callbacks: it prints what the SDK reports. */
    class PrintingDelegate(override val config: IdConfiguration) : SupercellIdDelegate {
        override fun friends(friends: Array<IdFriend>) = println("delegate: friends ${friends.size}")
        override fun friendsChanged(friends: Array<IdFriend>) = println("delegate: friendsChanged ${friends.size}")
        override fun profileInfoFailed() = println("delegate: profileInfoFailed")
        override fun valvoLor(games: Array<IdConnectedGame>) = println("delegate: valvoLor ${games.joinToString { it.systemName }}")
        override fun valvoLorFailed() = println("delegate: valvoLorFailed")
        override fun avatarImageData(data: ByteArray, length: Int, width: Int, height: Int, imageId: String) =
                println("delegate: avatarImageData $imageId ${width}x$height")
        override fun claimShopItemResult(shopItemId: String, claimToken: String?, errorKey: String?) =
                println("delegate: claimShopItemResult $shopItemId $claimToken $errorKey")
        override fun completeClaimShopItemResult(shopItemId: String, errorKey: String?) =
                println("delegate: completeClaimShopItemResult $shopItemId $errorKey")
        override fun backgroundTimeout() = println("delegate: backgroundTimeout")
        override fun isSelfHelpPortalAvailable() = false
        override fun openSelfHelpPortal() = println("delegate: openSelfHelpPortal")
    }

    @Test
    fun present() {
        val name = System.getProperty("present")?.takeIf { it.isNotEmpty() } ?: "Login"
        val server = AccountServer()
        if (name == "PurchasesReceived") return presentPurchasesReceived(server)
        val activity = if (name == "Login" || name == "Connect") {
            val game = Robolectric.buildActivity(Activity::class.java).setup().get()
            SupercellId.weakContext = WeakReference(game.applicationContext)
            SupercellId.delegate = PrintingDelegate(configuration(server.start()))
            SupercellId.present(game, presentationInfo(name))
            openStartedActivity(game).also { runUi() }
        } else {
            // The other cases show a logged-in account's screens: Ann, her friend Bob and a friend request from Cleo.
            val ann = server.addAccount("ann@example.com", "Ann")
            server.addAccount("bob@example.com", "Bob")
            server.befriend("ann@example.com", "bob@example.com")
            server.addFriendRequest(server.addAccount("cleo@example.com", "Cleo"), ann, false)
            presentLoggedIn(server, "ann@example.com", info = if (name == "PublicProfile")
                PresentationInfo.PublicProfile(server.scidOf("bob@example.com"), null, "Bob", ProfileImage.Empty, null) else presentationInfo(name))
                    // The game asks for the own profile, as it does after a login: the in-game screens show its name and QR code.
                    .also { SupercellId.requestProfileInfo(); runUi() }
        }

        val decor = activity.window.decorView
        println("presented $name: ${activity.javaClass.name}")
        texts(decor).forEach { println("  text: $it") }
        val png = File("target/host-$name.png")
        savePng(decor, png)
        println("saved ${png.path}")

        if (name == "Chat") {
            // The embedded chat window too, which the game opens over its own activity through the facade.
            val window = SupercellId.presentChatWindow(SupercellId.presentingActivity!!, "feed-1", 20, 300, 370, 500).window!!.decorView
            runUi()
            texts(window).forEach { println("  chat window text: $it") }
            savePng(window, File("target/host-Chat-window.png"))
            println("saved target/host-Chat-window.png")
        }
    }

    /** A paid purchase pushed over the websocket to Ann's open game: the purchases received dialog over the game. */
    private fun presentPurchasesReceived(server: AccountServer) {
        val game = startSession(server) { it.copy(_gameAccountToken = "game-1", useWebSocket = true) }
        server.addAccount("ann@example.com", "Ann")
        SupercellId.onWindowClientStart(game)
        logIn(server, "ann@example.com")
        runUi()
        server.addItem("ann@example.com", "laser", "season-pass", "SEASON_PASS", true)
        val window = runUiUntil { ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(R.id.productCard) != null } }.window!!.decorView
        runUi()
        texts(window).forEach { println("  text: $it") }
        savePng(window, File("target/host-PurchasesReceived.png"))
        println("saved target/host-PurchasesReceived.png")
    }

    companion object {
        /** The game's settings, with the account server at serverUrl. */
        fun configuration(serverUrl: String) = IdConfiguration(
                _gameAccountToken = "", gameAccountNickname = "Player", gameSeasonName = "", gameSeasonStart = 0,
                gameSeasonEnd = 0, gameSeasonPassActive = false, _isDorbeVel = false, language = "en", game = "laser",
                environment = "prod", playerRegion = null, gameHelpLink = null, sfxEnabled = false,
                guestAccountEnabled = false, versionSuffix = "", productionScidEnabled = false, useWebSocket = false,
                serverUrl = serverUrl)

        /** The PresentationInfo case with the given name, with sample arguments where the case takes some. */
        fun presentationInfo(name: String): PresentationInfo = when (name) {
            "Login" -> PresentationInfo.Login
            "Connect" -> PresentationInfo.Connect
            "IngameFriends" -> PresentationInfo.IngameFriends
            "AddFriends" -> PresentationInfo.AddFriends
            "FriendRequests" -> PresentationInfo.FriendRequests
            "ProfileSelector" -> PresentationInfo.ProfileSelector
            "Messages" -> PresentationInfo.Messages
            "Chat" -> PresentationInfo.Chat("feed-1")
            "InviteToPlay" -> PresentationInfo.InviteToPlay("invite", "{}")
            "PublicProfile" -> PresentationInfo.PublicProfile("public-1", null, "Player", ProfileImage.Empty, null)
            else -> throw IllegalArgumentException("no PresentationInfo case $name")
        }

        /** Creates and resumes the activity that present() started from the game's activity. */
        fun openStartedActivity(game: Activity): MainActivity {
            val intent = shadowOf(game).nextStartedActivity
            return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        }

        /**
         * Starts the SDK as a newly started game does for the login and registration flows, with server and the SDK's
         * own account storage. The facade makes its session once per process, so the session of an earlier test in
         * this sandbox is dropped first.
         */
        fun presentLogin(server: AccountServer, config: (IdConfiguration) -> IdConfiguration = { it }): MainActivity {
            val game = startSession(server, config)
            SupercellId.present(game, PresentationInfo.Login)
            return openStartedActivity(game).also { runUi() }
        }

        /** What presentLogin does before it presents: a new session on server, and the game's activity. */
        fun startSession(server: AccountServer, config: (IdConfiguration) -> IdConfiguration = { it }): Activity =
                startSession(PrintingDelegate(config(configuration(server.start()))))

        /**
         * Drops an earlier test's session and sets the game's context and delegate, with the SDK's own account storage; returns the game's activity.
         * The first-run tutorial counts as seen, as in a game started before; the storage, which outlives a test in this JVM,
         * forgets the accounts an earlier test logged in.
         */
        fun startSession(delegate: SupercellIdDelegate): Activity {
            dropSession()
            val game = Robolectric.buildActivity(Activity::class.java).setup().get()
            SupercellId.weakContext = WeakReference(game.applicationContext)
            SupercellId.delegate = delegate
            SupercellId.useInternalAccountStorage = true
            SupercellId.updateSharedServices()
            SupercellId.setTutorialComplete()
            SupercellId.accounts.forEach(SupercellId::deleteAccount)
            SupercellId.logout()
            return game
        }

        /** Drops the facade's session, as a newly started game process has none: the next use makes one. */
        fun dropSession() = SupercellId::class.java.getDeclaredField("sharedServicesHolder").apply { isAccessible = true }.set(SupercellId, null)

        /** Logs email in from game with its mailed PIN through the session's own account client and loads the account; returns its scid token. */
        fun logIn(server: AccountServer, email: String, game: String = "laser"): String =
                loginToken(server, email, game).also { SupercellId.loadAccount(email, it, true) }

        /** Logs email in from game with its mailed PIN through the session's own account client, loading nothing; returns its scid token. */
        fun loginToken(server: AccountServer, email: String, game: String = "laser"): String {
            val client = SupercellId.sharedServices.accountClient
            return runBlocking {
                client.request("login", mapOf("email" to email, "lang" to "en", "remember" to "true", "game" to game, "env" to "prod")).await()
                val confirm = client.loginConfirm(email, server.pinFor("login", email), false).await()
                // As bindAccount does when the game is not yet connected.
                if (confirm is ScidToken.BoundScidToken) {
                    client.request("bind", confirm.scidToken, mapOf("bindToken" to confirm.bindToken, "game" to game, "env" to "prod")).await()
                }
                confirm
            }.scidToken
        }

        /** The names of the games that the delegate hears through valvoLor when the host asks for the account's connected games. */
        fun connectedGames(): List<String> {
            val answers = LinkedBlockingQueue<List<String>>()
            val host = SupercellId.delegate!!
            SupercellId.delegate = object : SupercellIdDelegate by host {
                override fun valvoLor(games: Array<IdConnectedGame>) {
                    answers.add(games.map { it.systemName })
                }
            }
            SupercellId.requestValvoLor()
            return runUiUntil { answers.poll() }.also { SupercellId.delegate = host }
        }

        /** The view of the flow's page of class type. */
        fun page(flow: Fragment, type: Class<out Fragment>): View =
                flow.childFragmentManager.fragments.single { type.isInstance(it) }.requireView()

        /** Taps the view with id in page and lets the UI run. */
        fun tap(page: View, id: Int) {
            page.findViewById<View>(id).performClick()
            runUi()
        }

        /** The error key of the last error dialog shown. */
        fun shownError(activity: MainActivity): String? =
                activity.supportFragmentManager.fragments.filterIsInstance<ErrorDialogFragment>().lastOrNull()
                        ?.arguments?.getParcelable<NormalizedError>("error")?.ingameKey

        /** Lets the UI run for about three seconds, so that what background work posts back is shown too. */
        fun runUi() = repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }

        /** Lets the UI run until value gives non-null (a server answer that takes longer on a busy machine), for up to twenty seconds. */
        fun <T> runUiUntil(value: () -> T?): T {
            repeat(200) {
                value()?.let { return it }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            return value()!!
        }

        /** Adds the account email (named name, when given) to server, logs it in and presents the SDK for info. */
        fun presentLoggedIn(server: AccountServer, email: String, name: String? = null, info: PresentationInfo = PresentationInfo.Login): MainActivity {
            val game = startSession(server)
            name?.let { server.addAccount(email, it) }
            logIn(server, email)
            SupercellId.present(game, info)
            return openStartedActivity(game).also { runUi() }
        }

        /** The texts of the visible TextViews, in layout order. */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        fun savePng(view: View, file: File) {
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        // settings: the General tab page
        /** Loads the profile, pushes the settings screen as the profile screen does and returns its General tab page. */
        fun openSettingsGeneral(activity: MainActivity): View {
            SupercellId.requestProfileInfo()
            runUiUntil { SupercellId.sharedServices.profileState().value?.profile }
            activity.pushEntry(SettingsFragment.BackStackEntry(), null)
            val settings = runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().singleOrNull() }
            return runUiUntil { settings.childFragmentManager.fragments.filterIsInstance<SettingsGeneralFragment>().singleOrNull()?.view }
        }
    }
}

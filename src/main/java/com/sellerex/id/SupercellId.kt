package com.sellerex.id

import android.app.Activity
import android.content.Context
import android.content.Intent
import account.linking.ClientResponseHandlerRef
import account.linking.IdInfoParser
import account.linking.ResponseCheckFnK0B
import account.linking.TokenFactoryRef
import app.profile2.ObservableValue
import app.profile2.Reducer
import app.ui.util.AccountStorage
import app.ui.util.AvatarLoader
import app.ui.util.RemoteConfigKey
import app.ui.util.RemoteConfiguration
import app.ui.util.SessionManager
import chat.ChatDialog
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import io.sentry.android.ndk.F
import io.sentry.android.ndk.H
import io.sentry.android.ndk.M
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * What the host game calls: it sets a context and a delegate, then presents the SDK's screens in
 * MainActivity with present(activity, PresentationInfo).
 */
object SupercellId {
    var weakContext: WeakReference<Context>? = null
    var delegate: SupercellIdDelegate? = null

    /** The host's own account storage; without it the SDK keeps accounts itself when useInternalAccountStorage is set. */
    var externalAccountStorage: SupercellIdAccountStorage? = null
    var useInternalAccountStorage = false

    /** Where the accounts, pending flows and tutorial flag are kept: the SDK's own storage or the host's. */
    private val accountStorage: SupercellIdAccountStorage?
        get() = if (useInternalAccountStorage) sharedServices.persistentAccountStorageValue else externalAccountStorage

    /**
     * After login or registration, or when the host presents Login or Connect: the session takes the
     * current account and loads its profile. A profile with no name yet goes through the onboarding
     * pages first, then the own profile home opens. With no account logged in there is no profile:
     * the start screen opens, after the tutorial on a first start.
     */
    fun enterProfileState(activity: MainActivity) {
        if (accountStorage?.currentAccount == null) return activity.setStack(if (isTutorialComplete) AuthenticationFragment.BackStackEntry()
                else TutorialFragment.BackStackEntry(true))
        updateSharedServices()
        sharedServices.getProfile().fetchProfile().H(activity, { a: MainActivity, profile: Any? ->
            a.setStack(if ((profile as IdProfile).name.isNullOrEmpty()) OnboardingFlowFragment.BackStackEntry(profile, listOf(ProfileFragment.BackStackEntry()), false, isIngameFriendsEnabled())
                    else ProfileFragment.BackStackEntry())
        }, { a: MainActivity, _: Exception -> a.setStack(ProfileFragment.BackStackEntry()) })
    }

    /** The SDK's version, the number the websocket client reports as its sdkVersion. */
    val versionString = "4872"

    /** The game's own friends, which the host hands in for the in-game friends screens. */
    var ingameFriends: List<IdIngameFriend> = emptyList()

    @Volatile
    private var sharedServicesHolder: SessionManager? = null

    /**
     * The session's services, made once, on first use, from the context, the delegate's config and the current account. Made
     * while the game window is started, their notification queue shows at once. What the session starts in its constructor
     * (the manifest fetch) waits for it here instead of making a second one.
     */
    internal val sharedServices: SessionManager
        @JvmName("sharedServicesValue") get() = sharedServicesHolder ?: synchronized(this) {
            sharedServicesHolder ?: CreateAccountContextProvider().also { sharedServicesHolder = it; it.notificationQueue.ready = m_online }
        }

    internal fun getSharedServices() = sharedServices

    /** Hands the delegate's config and the current account to the services, once they exist. */
    fun updateSharedServices() {
        sharedServicesHolder?.updateConfiguration(
                accountStorage?.currentAccount?.copyWithEmptyStringsAsNulls(), delegate?.config ?: IdConfiguration.NONE)
    }

    /** Leaves the current account: the SDK's own storage no longer keeps it as current, and the services drop it. */
    fun logout() {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorageValue.run { currentAccount = null; persistAccounts() }
        }
        sharedServicesHolder?.updateConfiguration(null, delegate?.config ?: IdConfiguration.NONE)
    }

    // What the host shows of the session: the profile, the badge beside its button and the shop items.
    var profileName: String? = null
        private set
    var profileImage: String? = null
        private set
    var supportTier = 0
        private set
    var needsOnboarding = false
        private set
    var notificationCount = 0
        private set
    var shopProducts: List<IdShopProduct> = emptyList()
        private set
    var shopDonations: List<IdShopDonation> = emptyList()
        private set
    var shopClaimsInProgress: List<IdShopClaimInProgress> = emptyList()
        private set

    /** Friends' presences by account; an update entry with no game and offline marks one that went away. */
    var presences: Map<IdSocialAccount, IdPresence> = emptyMap()
        private set

    fun resetPresences(list: List<IdPresence>) {
        presences = list.associateBy { it.account }
    }

    fun updatePresences(list: List<IdPresence>) {
        presences = presences + list.associateBy { it.account }
    }

    /** The shop products that arrived since the host last looked, and the accounts that turned down an invite to play. */
    var purchasesReceived: List<IdShopProduct> = emptyList()
    var inviteToPlayRejections: List<IdSocialAccount> = emptyList()

    fun purchasesReceivedNotification(products: Array<IdShopProduct>) {
        purchasesReceived = purchasesReceived + products
    }

    fun inviteToPlayRejected(account: IdSocialAccount) {
        inviteToPlayRejections = inviteToPlayRejections + account
    }

    /** Whether the player allows personalised offers; the host sets it. Promotions need it. */
    var personalisedOffersEnabled = false

    fun isPersonalisedOffersEnabled() = personalisedOffersEnabled

    /** Starts the session's services, which load the asset manifest, localizations and remote configuration. */
    fun preload() {
        sharedServices
    }

    fun setProfile(name: String?, image: String?, supportTier: Int) {
        profileName = name
        profileImage = image
        this.supportTier = supportTier
    }

    fun setNotificationBadge(needsOnboarding: Boolean, count: Int) {
        this.needsOnboarding = needsOnboarding
        notificationCount = count
    }

    fun setShopItems(products: List<IdShopProduct>, donations: List<IdShopDonation>, claims: List<IdShopClaimInProgress>) {
        shopProducts = products
        shopDonations = donations
        shopClaimsInProgress = claims
    }

    private var presentingActivityRef: WeakReference<Activity> = WeakReference(null)

    /** The game activity that last presented the SDK, while it is alive. */
    val presentingActivity: Activity?
        get() = presentingActivityRef.get()

    /** The client windows started and not yet stopped: the game window and the SDK's dialogs over it. */
    private var clientWindows = 0

    /** Whether a client window is in the foreground (more onWindowClientStart calls than onWindowClientStop calls). */
    val m_online get() = clientWindows > 0

    /** The game window starts. */
    fun onWindowClientStart(activity: Activity) {
        presentingActivityRef = WeakReference(activity)
        onWindowClientStart()
        // Notifications that came while the game was away show now, one after another.
        sharedServicesHolder?.notificationQueue?.let {
            it.ready = true
            it.showNextQueued(activity)
        }
    }

    /** A client window starts (the SDK's dialogs call it as they show). */
    fun onWindowClientStart() {
        clientWindows++
        WebSocketStateAction(remoteConfiguration.value ?: RemoteConfiguration(null, null))
    }

    /** The game window or one of the SDK's dialogs stops. */
    fun onWindowClientStop() {
        clientWindows = maxOf(0, clientWindows - 1)
        WebSocketStateAction(remoteConfiguration.value ?: RemoteConfiguration(null, null))
        sharedServicesHolder?.notificationQueue?.ready = m_online
    }

    /**
     * Sets the context from the activity if none was set, and opens MainActivity over it with the
     * screen that presentationInfo names. A running MainActivity gets the new screen instead.
     */
    fun present(activity: Activity, presentationInfo: PresentationInfo) {
        if (weakContext?.get() == null) {
            weakContext = WeakReference(activity.applicationContext)
        }
        presentingActivityRef = WeakReference(activity)
        val intent = Intent(activity, MainActivity::class.java)
                .putExtra(MainActivity.EXTRA_PRESENTATION_INFO, presentationInfo)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
    }

    /** Closes MainActivity with its hide animation. */
    fun dismiss() {
        MainActivity.activeInstance?.dismiss()
    }

    fun dismissWithoutAnimation(activity: Activity) {
        activity.finish()
        activity.overridePendingTransition(0, 0)
    }

    // Remote configuration: the signed manifest's "conf", flattened for this platform, region and game.
    internal val remoteConfiguration = object : ObservableValue<RemoteConfiguration>() {
        // The websocket follows each new configuration: it connects when the configuration enables it.
        override fun onStateChanged(oldValue: RemoteConfiguration?, value: RemoteConfiguration?) {
            value?.let(WebSocketStateAction)
        }
    }

    fun updateRemoteConfiguration(configuration: RemoteConfiguration) {
        remoteConfiguration.update(object : Reducer<RemoteConfiguration?> {
            override fun invoke(current: RemoteConfiguration?) = configuration
        })
    }

    private fun remoteValue(key: RemoteConfigKey): Any? = remoteConfiguration.value?.values?.opt(key.key)

    private fun remoteList(key: RemoteConfigKey): List<Any?>? =
            (remoteValue(key) as? JSONArray)?.let { array -> (0 until array.length()).map { array.opt(it) } }

    /** False when the key is not set or not a boolean. */
    fun getRemoteConfigurationBoolean(key: RemoteConfigKey): Boolean = remoteValue(key) as? Boolean ?: false

    fun getRemoteConfigurationLongOrNull(key: RemoteConfigKey): Long? = (remoteValue(key) as? Number)?.toLong()

    fun getRemoteConfigurationListOfStrings(key: RemoteConfigKey): List<String>? = remoteList(key)?.filterIsInstance<String>()

    fun getRemoteConfigurationListOfIntegers(key: RemoteConfigKey): List<Int>? =
            remoteList(key)?.filterIsInstance<Number>()?.map { it.toInt() }

    fun getRemoteConfigurationListOfListOfStrings(key: RemoteConfigKey): List<List<String>>? =
            remoteList(key)?.filterIsInstance<JSONArray>()?.map { array -> (0 until array.length()).mapNotNull { array.opt(it) as? String } }

    /** The device's region (ISO country), used for region overrides in the remote configuration. */
    fun getCurrentRegion(): String = (weakContext?.get()?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()).country

    // Pending flows that survive leaving the SDK: login and registration go to the account storage,
    // the others are kept here.
    internal var pendingEmailChange: IdChangeEmailDetails? = null
        @JvmName("assignPendingEmailChange") set
    internal var pendingElsaToModification: IdEnableElsaToDetails? = null
        private set
    internal var pendingElsaToDeactivate: IdDeactivateElsaToDetails? = null
        private set

    val pendingLogin: IdLoginDetails? get() = accountStorage?.pendingLogin
    val pendingRegistration: IdPendingRegistration? get() = accountStorage?.pendingRegistration

    fun setPendingLoginWithEmail(email: String, rememberMe: Boolean) {
        accountStorage?.setPendingLoginWithEmail(email, rememberMe)
    }

    fun clearPendingLogin() {
        accountStorage?.clearPendingLogin()
    }

    fun setPendingRegistrationWithEmail(email: String, marketingOptIn: Boolean) {
        accountStorage?.setPendingRegistrationWithEmail(email, marketingOptIn)
    }

    fun clearPendingRegistration() {
        accountStorage?.clearPendingRegistration()
    }

    /** The first-run tutorial has been seen; the account storage keeps the flag. */
    internal fun setTutorialComplete() {
        accountStorage?.setTutorialComplete()
    }

    internal fun setPendingEmailChange(details: IdChangeEmailDetails) {
        pendingEmailChange = details
    }

    fun clearPendingEmailChange() {
        pendingEmailChange = null
    }

    internal fun setPendingElsaToModification(details: IdEnableElsaToDetails) {
        pendingElsaToModification = details
    }

    fun clearPendingElsaToModification() {
        pendingElsaToModification = null
    }

    internal fun setPendingElsaToDeactivate(details: IdDeactivateElsaToDetails) {
        pendingElsaToDeactivate = details
    }

    fun clearPendingElsaToDeactivate() {
        pendingElsaToDeactivate = null
    }

    internal val accounts: Array<IdAccount>
        get() = accountStorage?.accounts ?: emptyArray()

    /** Forgets the stored account whose token the server refused. */
    fun forgetAccountWithScidToken(scidToken: String) {
        accounts.firstOrNull { it.scidToken == scidToken }?.let {
            accountStorage?.forgetAccount(it.supercellId, it.appAccount)
        }
    }

    // login: the account a login or registration ends with
    /**
     * Makes the account of scidToken (its scid read from the token) the session's account. The SDK's own storage keeps
     * it as current and, when remember is set, in its list; the host's storage has no setter and reports its own.
     */
    fun loadAccount(email: String?, scidToken: String, remember: Boolean) {
        val account = IdAccount(AccountStorage.ScidTokenParser.parseScidFromToken(scidToken) ?: "", email, null, scidToken, rememberMe = remember)
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorageValue.run {
                currentAccount = account
                updateAccounts(remember, account)
                persistAccounts()
            }
            updateSharedServices()
        } else {
            sharedServices.updateConfiguration(account, delegate?.config ?: IdConfiguration.NONE)
        }
    }

    /**
     * Connects the session's game to the account of bindToken on the account server (`bind`, a name the tree does not give),
     * then loads the account; completes with its scid, or fails with the server's error.
     */
    fun bindAccount(bindToken: String, scidToken: String, email: String?, remember: Boolean): Deferred<String> {
        val config = sharedServices.config
        val scidApi = sharedServices.scidApi
        val bind = scidApi.requestAsync("bind", scidToken, mapOf("bindToken" to bindToken, "game" to config.game, "env" to config.environment))
        return io.sentry.android.ndk.a_2.P(bind.M(ResponseCheckFnK0B(scidApi))) {
            loadAccount(email, scidToken, remember)
            sharedServices.account?.supercellId ?: ""
        }
    }

    // selector: forgetting a stored account
    /** Forgets a stored account; when it is the session's account, the session leaves it too. */
    internal fun deleteAccount(account: IdAccount) {
        accountStorage?.forgetAccount(account.supercellId, account.appAccount)
        if (sharedServices.currentAccount?.supercellId == account.supercellId) logout()
    }

    // clear: what the host calls to drop what the SDK keeps on the device
    fun clearAllLocalData() = ClearAllLocalDataAction()
    fun clearCaches() = ClearCachesAction()
    fun clearStorage() = ClearStorageAction()
    fun clearFiles() = ClearFilesAction()
    fun clearSoundCache() = ClearSoundCacheAction()

    // settings: the game runs on behind the camera or the gallery; past the remote backgroundTimeout (ms) the delegate hears of it
    internal var _isRunInBackgroundEnabled = false
    private var backgroundTimer: Deferred<Unit>? = null

    fun setRunInBackgroundEnabled(enabled: Boolean) {
        _isRunInBackgroundEnabled = enabled
        backgroundTimer?.cancel()
        backgroundTimer = null
        if (enabled) getRemoteConfigurationLongOrNull(RemoteConfigKey.BACKGROUND_TIMEOUT)?.let { timeout ->
            backgroundTimer = io.sentry.android.ndk.a_2.z(timeout).also { io.sentry.android.ndk.a_2.I(it, BackgroundTimeoutAction) }
        }
    }

    // games: the connected games, and shop items handed to the game
    /** Asks for the games connected to the account; the delegate hears valvoLor, or valvoLorFailed. */
    fun requestValvoLor() {
        val scidToken = sharedServices.account?.scidToken ?: return
        val profileApi = sharedServices.profileApi
        profileApi.requestAsync("profile.get").M(ClientResponseHandlerRef(profileApi)).M(IdInfoParser)
                .F(ValvoLorHandler(scidToken), ValvoLorFailureHandler(scidToken), null)
    }

    // profile: the own profile for the host
    /** Asks for the account's profile: the stores take it, and the delegate hears its friends, or profileInfoFailed. */
    fun requestProfileInfo() {
        val scidToken = sharedServices.account?.scidToken ?: return
        val profileApi = sharedServices.profileApi
        val profileInfo = profileApi.requestAsync("profile.get").M(ClientResponseHandlerRef(profileApi)).M(TokenFactoryRef)
        // The friends store takes the full list, so the delegate hears friendsChanged for later edits only.
        sharedServices.friendsManager.store?.let { io.sentry.android.ndk.a_2.I(profileInfo, app.profile2.ProfileInfoHandler(it)) }
        profileInfo.F(ProfileInfoHandler(scidToken), ProfileInfoFailureHandler(scidToken), null)
    }

    /** Starts handing a shop item to the game: the delegate's claimShopItemResult gets its claim token, or an error key. */
    fun claimShopItem(shopItemId: String) {
        val scidToken = sharedServices.account?.scidToken ?: return
        sharedServices.shopStore.claimItem(shopItemId)
                .F(ClaimShopItemResultHandler(scidToken, shopItemId), ClaimShopItemErrorHandler(scidToken, shopItemId), null)
    }

    /** Opens the chat of feedId in a window over activity at pixel position x, y with the given size; dismiss closes it. */
    fun presentChatWindow(activity: Activity, feedId: String, x: Int, y: Int, width: Int, height: Int): ChatDialog =
            ChatDialog(activity, feedId, x, y, width, height).apply { show() }

    /** Ends the hand-over once the game holds the item; the delegate's completeClaimShopItemResult reports it. */
    fun completeClaimShopItem(shopItemId: String, claimToken: String) {
        val scidToken = sharedServices.account?.scidToken ?: return
        sharedServices.shopStore.completeClaim(claimToken)
                .F(CompleteClaimResultHandler(scidToken, shopItemId), CompleteClaimErrorHandler(scidToken, shopItemId), null)
    }

    // friends: the in-game friends entry shows when the host handed in-game friends in
    fun isIngameFriendsEnabled() = ingameFriends.isNotEmpty()

    // settings: the help portal is the game's own; the settings screen asks the delegate for it
    fun isSelfHelpPortalAvailable() = delegate?.isSelfHelpPortalAvailable() ?: false
    fun openSelfHelpPortal() { delegate?.openSelfHelpPortal() }

    // games: a remote key's value for this game, as the flattened configuration holds it (e.g. maxPasses: 3, or
    // {"<game>": {"maxPasses": 3}} served; flatten keeps no per-game object under the key)
    fun getRemoteConfigurationLongOrNull(key: RemoteConfigKey, game: String): Long? = getRemoteConfigurationLongOrNull(key)

    // assets: the host asks for an avatar's image; the delegate's avatarImageData gets its pixels, with the avatar as imageId
    fun requestAvatarImageData(avatar: String) = AvatarLoader(avatar, AvatarImageHandler(avatar))(remoteConfiguration.value)

    // platform: the first-run tutorial shows until the account storage keeps it as seen (without a storage it could never be kept)
    internal val isTutorialComplete: Boolean get() = accountStorage?.isTutorialComplete != false
}

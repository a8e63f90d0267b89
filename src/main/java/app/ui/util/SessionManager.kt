/*
 * Holds one session, either with a signed-in account or with only the game account: it builds the
 * HTTP and websocket clients from the configured server, owns the per-account stores and re-points
 * everything when the configuration or account changes. Construction builds the clients, then
 * initialize creates the stores, then updateConfiguration sets URLs and tokens, loads shared
 * accounts and starts the asset manifest load on the IO dispatcher. Stores are rebuilt only when
 * the account id changes, and the websocket keeps its connection while URL and tokens still
 * identify the same accounts. Most later properties are alternate names for the same objects.
 */
package app.ui.util

import account.linking.AccountProtectionApi
import analytics.Analytics
import android.content.Context
import api.AccountApi
import api.CacheNicknameError
import api.FriendsApi
import api.GameAccountApi
import api.GuestApi
import account.linking.NotificationAcker
import account.linking.ProfileApi
import account.linking.WebSocketClient
import api.ScidApi
import api.SessionApi
import api.ValidateNicknameResponse
import assets.AssetManifestLoader
import assets.Localizer
import assets.ManifestLoadCompletion
import assets.ResourceHelper
import app.asset.replaceExpressions
import app.sound.SoundPlayer
import com.sellerex.id.FriendsChangedHandler
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdPresence
import com.sellerex.id.SupercellId
import com.sellerex.id.SyncLocalizationsAction
import com.sellerex.id.model.IdSocialAccount
import app.id.model.AppId
import data.AppPresence
import jwt.JwtDecoder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import presence.PresenceTracker
import app.sharedata.SharedDataRequest
import app.sharedata.SharedDataWhitelistStore
import app.profile2.ClientStateStore
import app.profile2.FriendsManager
import app.profile2.FriendsStore
import app.profile2.SharedStateStore
import app.profile2.NotificationBadgeStore
import app.profile2.ObservableValue
import app.profile2.PresenceStore
import app.profile2.ProfileRepository
import app.profile2.ShopStore
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * account may be null, in which case calls fall back to the configuration's game account token
 * where the code allows it.
 */
class SessionManager internal constructor(private val context: Context, config: IdConfiguration, account: IdAccount?) {

  internal val analytics = Analytics()
  internal val sessionApi: SessionApi
  internal val profileApi: ProfileApi
  internal val accountApi: AccountApi
  internal val scidApi: ScidApi
  internal val gameAccountApi: GameAccountApi
  internal val guestApi: GuestApi
  internal val friendsApi: FriendsApi
  internal val localizer: Localizer
  internal val resourceHelper: ResourceHelper
  internal val manifestLoader: AssetManifestLoader
  internal val sessionTokens: WebSocketClient

  internal val presenceTracker = PresenceTracker()
  internal val nicknameValidation: NotificationQueue
  /**
   * Last trimmed nickname and its validation result, so repeated validateNickname calls for the
   * same name share one Deferred.
   */
  private var pair: Pair<String, Deferred<String>>? = null

  /**
   * These lateinit stores are assigned by initialize, which init runs before any getter below can
   * be used; initialize replaces them all on an account change, so callers should not cache them
   * across such changes.
   */
  private lateinit var profile: ProfileRepository
  private lateinit var shop: ShopStore
  private lateinit var friends: FriendsManager
  private lateinit var presences: PresenceStore
  private var shopItemsMapper: ShopItemsMapper? = null
  private var presenceUpdater: PresenceUpdater? = null
  /**
   * Strong reference to the handler registered below through a WeakReference; without this field
   * the lambda could be collected and cache lifetimes would stop following remote changes.
   */
  private var cacheLifetimeListener: ((RemoteConfiguration?) -> Unit)? = null
  private lateinit var clientState: ClientStateStore
  private lateinit var itemStorage: StorageItem
  private lateinit var globalState: SharedStateStore
  private lateinit var notificationBadge: NotificationBadgeStore
  internal lateinit var sharedAccountStorage: SharedAccountStorage
  private lateinit var persistentAccountStorage: AccountStorage
  /**
   * Recomputed in updateConfiguration, so the URLs used later always follow the latest
   * configuration's server.
   */
  private var endpoints = Endpoints(config.productionScidEnabled, config.serverUrl)
  internal var configuration = config
    private set
  internal var account = account
    private set

  init {
    sessionApi = SessionApi(endpoints.sessionUrl, account?.scidToken)
    profileApi = ProfileApi(endpoints.profileUrl, account, config)
    accountApi = AccountApi(endpoints.accountUrl, account, config)
    scidApi = ScidApi(endpoints.scidUrl, account?.scidToken)
    gameAccountApi = GameAccountApi(endpoints.gameAccountUrl, config.gameAccountToken)
    guestApi = GuestApi(endpoints.guestUrl, config.gameAccountToken)
    friendsApi = FriendsApi(endpoints.friendsUrl, account?.scidToken)
    localizer = Localizer(context)
    resourceHelper = ResourceHelper(context)
    manifestLoader = AssetManifestLoader(endpoints.manifestUrl, config.productionScidEnabled)
    // Empty tokens become null, so the websocket client sees an absent token rather than an empty
    // one.
    val gameAccountToken = config.gameAccountToken.takeIf { it.isNotEmpty() }
    val scidToken = account?.scidToken?.takeIf { it.isNotEmpty() }
    sessionTokens = WebSocketClient(endpoints.sessionTokensUrl, gameAccountToken, scidToken)
    nicknameValidation = NotificationQueue(context)

    // initialize runs first so updateConfiguration finds the stores; since this.account already
    // equals account, accountChanged is false there and the stores are not built twice, while the
    // two storages are still created because they are not yet initialized.
    initialize(account, config)
    updateConfiguration(account, config)

    // Depends on sharedAccountStorage, which the preceding updateConfiguration call creates.
    loadSharedAccounts()

    val assetManifest = SupercellId.remoteConfiguration.value?.assetManifest
    val manifestDeferred = CompletableDeferred<Boolean>()
    // The trailing slash is trimmed so a base of "base/" gives "base/AssetManifest.jwt" rather
    // than a double slash.
    val manifestUrl = "${manifestLoader.baseUrl.trimEnd('/')}/AssetManifest.jwt"
    // The manifest load runs on the IO dispatcher and receives manifestDeferred, which the
    // following call is also given.
    io.sentry.android.ndk.a_2.f(
      GlobalScope.async(Dispatchers.IO) { manifestLoader.load(manifestUrl, assetManifest, manifestDeferred) },
      ManifestLoadCompletion(manifestDeferred)
    )
    io.sentry.android.ndk.a_2.I(manifestDeferred, SyncLocalizationsAction)

    // apply the cache lifetimes now and whenever the remote configuration changes
    val remoteConfiguration = SupercellId.remoteConfiguration
    val cacheLifetimeHandler: (RemoteConfiguration?) -> Unit = { _ ->
      SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.SHOP_ITEMS_CACHE_LIFETIME)?.let { shop.cacheTtl = it }
      SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.FRIENDS_CACHE_LIFETIME)?.let { friends.cacheTtl = it }
    }
    cacheLifetimeListener = cacheLifetimeHandler
    // Called once with the current value so the lifetimes apply at once, not only after the next
    // remote change.
    cacheLifetimeHandler(remoteConfiguration.value)
    // Under the listeners map's lock, any existing entry for this handler is removed before it is
    // added again, so it is registered only once.
    synchronized(remoteConfiguration.listeners) {
      ObservableValue.removeListenerFrom(remoteConfiguration.listeners, cacheLifetimeHandler)
      remoteConfiguration.listeners[WeakReference(cacheLifetimeHandler)] = 0
    }
  }

  /**
   * Null until the profile repository holds a value with a profile.
   */
  val profileName: String?
    get() = profile.value?.profile?.name

  val friendsManager get() = friends
  val shopValue get() = shop
  val profileValue get() = profile
  internal val persistentAccountStorageValue get() = persistentAccountStorage
  internal val itemStorageValue get() = itemStorage
  val notificationBadgeValue get() = notificationBadge
  val presencesValue get() = presences
  val clientStateStore get() = clientState
  /**
   * Needs both a game account token and an account that allows the profile; a null account gives
   * false.
   */
  val canShowProfile get() = configuration.hasGameAccountToken && account?.canShowProfile == true

  /**
   * Compares account ids before overwriting the fields; going from null to null counts as
   * unchanged, so stores are kept.
   */
  internal fun updateConfiguration(account: IdAccount?, config: IdConfiguration) {
    val accountChanged = this.account?.supercellId != account?.supercellId

    configuration = config
    this.account = account
    // The service URLs follow the configuration's server.
    endpoints = Endpoints(config.productionScidEnabled, config.serverUrl)

    // Recreated only on first use or when the environment changes; on creation, unless internal
    // storage is used, accounts marked remember-me are written to it.
    if (!::sharedAccountStorage.isInitialized || config.environment != sharedAccountStorage.environment) {
      sharedAccountStorage = SharedAccountStorage(context, config.environment)

      if (!SupercellId.useInternalAccountStorage) {
        sharedAccountStorage.saveAccounts(SupercellId.accounts.asSequence().filter { it.rememberMe }.toList())
      }
    }

    // With internal storage, the current account and the account list are read back from stored
    // JSON; a JSONException leaves the previously held values in place.
    if (!::persistentAccountStorage.isInitialized || config.environment != persistentAccountStorage.environment) {
      persistentAccountStorage = AccountStorage(context, config.environment)

      if (SupercellId.useInternalAccountStorage) {
        val storage = persistentAccountStorage
        val currentAccountJson = storage.loadValue("currentAccount")
        if (currentAccountJson != null) {
          try {
            storage.currentAccount = IdAccount(JSONObject(currentAccountJson))
          } catch (e: JSONException) {
            // malformed stored data is ignored
          }
        }
        val accountsJson = storage.loadValue("accounts")
        if (accountsJson != null) {
          try {
            val array = JSONArray(accountsJson)
            // One malformed element throws out of map, so the whole list is skipped, not only that
            // element.
            val accounts = (0 until array.length()).map { IdAccount(array.getJSONObject(it)) }
            // Keyed by account id; if two stored entries share an id, toMap keeps the later one.
            storage.accounts = accounts.map { it.supercellId to it }.toMap()
          } catch (e: JSONException) {
            // malformed stored data is ignored
          }
        }
      }
    }

    // On an account change the shared storage is refreshed first, then every store is rebuilt for
    // the new account.
    if (accountChanged) {
      if (!SupercellId.useInternalAccountStorage) {
        sharedAccountStorage.saveAccounts(SupercellId.accounts.asSequence().filter { it.rememberMe }.toList())
      }

      initialize(account, config)
    }

    // Each client is re-pointed at its versioned path, e.g. the profile URL plus "/v3", with the
    // current tokens.
    sessionApi.initialize(endpoints.sessionUrl, account?.scidToken)
    scidApi.initialize("${endpoints.scidUrl}/v1", account?.scidToken)
    profileApi.initialize("${endpoints.profileUrl}/v3", ProfileApi.resolveScidToken(account, config))
    profileApi.gameAccountToken = config.gameAccountToken.takeIf { it.isNotEmpty() }
    // Uses the account's token if non-empty; otherwise the game account token when guest accounts
    // are enabled and that token is non-empty; otherwise null. With no account, guests enabled and
    // token "t", the client gets "t".
    accountApi.initialize(
      "${endpoints.accountUrl}/v1",
      account?.scidToken?.takeIf { it.isNotEmpty() } ?: if (config.guestAccountEnabled && config.gameAccountToken.isNotEmpty()) config.gameAccountToken else null
    )
    guestApi.initialize("${endpoints.guestUrl}/v2", config.gameAccountToken)
    gameAccountApi.initialize(endpoints.gameAccountUrl, config.gameAccountToken)
    friendsApi.initialize("${endpoints.friendsUrl}/v2", account?.scidToken)
    manifestLoader.baseUrl = endpoints.manifestUrl
    manifestLoader.productionScidEnabled = config.productionScidEnabled
    // Drops the loaded manifest so one fetched from the previous base URL is not kept.
    manifestLoader.version = -1
    manifestLoader.manifest = null

    val sessionTokensUrl = endpoints.sessionTokensUrl
    val gameAccountToken = config.gameAccountToken.takeIf { it.isNotEmpty() }
    val scidToken = account?.scidToken?.takeIf { it.isNotEmpty() }
    // The connection is kept only when the URL is unchanged, the game account is the same and the
    // account token is equal.
    var keepConnection = false
    if (sessionTokens.url == sessionTokensUrl) {
      val currentGameAccountToken = sessionTokens.appToken
      var sameGameAccount = false
      // Equal tokens, including both null, mean the same game account; otherwise both must decode
      // and carry matching pt and pid claims, with JSON null read as missing. Two different tokens
      // both holding pt "a" and pid "1" count as the same.
      if (currentGameAccountToken == gameAccountToken) {
        sameGameAccount = true
      } else if (currentGameAccountToken != null && gameAccountToken != null) {
        // a new token for the same pt/pid does not require reconnecting
        val currentPayload = JwtDecoder.decode(currentGameAccountToken)
        val newPayload = JwtDecoder.decode(gameAccountToken)
        // If either token fails to decode, sameGameAccount stays false and the connection is reset
        // below.
        if (currentPayload != null && newPayload != null) {
          val currentPt = currentPayload.opt("pt")?.takeIf { it != JSONObject.NULL } as? String
          val newPt = newPayload.opt("pt")?.takeIf { it != JSONObject.NULL } as? String
          if (currentPt == newPt) {
            val currentPid = currentPayload.opt("pid")?.takeIf { it != JSONObject.NULL } as? String
            val newPid = newPayload.opt("pid")?.takeIf { it != JSONObject.NULL } as? String
            if (currentPid == newPid) {
              sameGameAccount = true
            }
          }
        }
      }
      keepConnection = sameGameAccount && sessionTokens.accountToken == scidToken
    }
    // Keeping the connection only swaps in the refreshed game account token.
    if (keepConnection) {
      if (sessionTokens.appToken != gameAccountToken) {
        sessionTokens.appToken = gameAccountToken
      }
    } else {
      sessionTokens.url = sessionTokensUrl
      sessionTokens.appToken = gameAccountToken
      sessionTokens.accountToken = scidToken
      // Reconnects only when reconnection is enabled; otherwise only the stored URL and tokens
      // change.
      if (sessionTokens.reconnectEnabled) {
        sessionTokens.disconnect()
        sessionTokens.connect()
      }
    }

    localizer.storage.updateLanguage(null, config.language.toLowerCase(Locale.ENGLISH))
  }

  /**
   * Builds a fresh set of stores for the account id and reattaches listeners; the nickname queue
   * is cleared and restarted, then registered with the new friends and shop stores.
   */
  internal fun initialize(account: IdAccount?, config: IdConfiguration) {
    val supercellId = account?.supercellId
    profile = ProfileRepository(context, supercellId)

    shop = ShopStore()
    SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.SHOP_ITEMS_CACHE_LIFETIME)?.let { shop.cacheTtl = it }

    friends = FriendsManager()
    // With no account token the changed handler gets an empty string.
    friends.store = FriendsStore(FriendsChangedHandler(account?.scidToken.orEmpty()))
    SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.FRIENDS_CACHE_LIFETIME)?.let { friends.cacheTtl = it }

    presences = PresenceStore()
    clientState = ClientStateStore(context, supercellId)
    itemStorage = StorageItem(context, config.app, supercellId)
    globalState = SharedStateStore(context)

    notificationBadge = NotificationBadgeStore()
    notificationBadge.subscribe(NotificationBadgeUpdater)

    // Clears queued ids and the mute timer left from the previous account's stores before
    // restarting the queue.
    nicknameValidation.friendIds.clear()
    nicknameValidation.pendingKeys.clear()
    nicknameValidation.shopItemIds.clear()
    nicknameValidation.muteTimer?.cancel()
    nicknameValidation.muteTimer = null
    nicknameValidation.start()
    friends.addListener(nicknameValidation)
    // The shop's listener map is written under its own lock.
    synchronized(shop.updateListeners) {
      shop.updateListeners[nicknameValidation] = 0
    }

    profile.subscribe(ProfileSetter)
    // The stores keep their listeners weakly: the session holds the ones it makes.
    shopItemsMapper = ShopItemsMapper(config, notificationBadge).also { shop.subscribe(it) }

    if (config.webSocketPresenceEnable) {
      // Local presence state starts as null and is shared by reference with the updater.
      val localPresenceState = Ref.ObjectRef<Map<IdSocialAccount, Map<*, *>>?>()
      localPresenceState.element = null
      presenceUpdater = PresenceUpdater(this, config, localPresenceState).also { presences.subscribe(it) }
    }
  }

  /**
   * Runs only when the SSO remote flag is on and the storage has a non-empty environment; the
   * shared-data key is built from that environment.
   */
  internal fun loadSharedAccounts() {
    if (SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.REMOTE_CONF_KEY_SSO_ENABLED)) {
      val storage = sharedAccountStorage
      if (storage.environment.isNotEmpty()) {
        val storageContext = storage.context
        val key = "SCID_${storage.environment}_accounts"
        io.sentry.android.ndk.a_2.K(
          io.sentry.android.ndk.a_2.M(
            io.sentry.android.ndk.a_2.N(SharedDataWhitelistStore[storageContext].whitelist, SharedDataRequest(storageContext, key)),
            AccountListParser()
          ),
          storage,
          ReceiverListSetter()
        )
      }
    }
  }

  /**
   * Empty when SSO is off; otherwise accounts hidden in the shared state are removed. Storage with
   * A and B and hidden set {B} yields [A].
   */
  internal val sharedAccounts: List<IdAccount>
    get() {
      val accounts = sharedAccountStorage.accounts
        .takeIf { SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.REMOTE_CONF_KEY_SSO_ENABLED) }
      return if (accounts != null) {
        val loggedSupercellIds = globalState.value?.hiddenSharedAccounts ?: emptySet()
        accounts.filter { it.supercellId !in loggedSupercellIds }
      } else {
        emptyList()
      }
    }

  /**
   * The nickname is trimmed, so "  Bob " is validated as "Bob". A cached error yields an already
   * failed Deferred with no request; otherwise a profile.validate request is made.
   */
  internal fun validateNickname(): Deferred<String> {
    val nickname = (configuration.gameAccountNickname as CharSequence).trim().toString()

    // Returns the stored Deferred even if it already failed, so the same name is not sent again.
    pair?.let { if (it.first == nickname) return it.second }

    val cachedError = NicknameValidationCache.getError(nickname)
    val result: Deferred<String> = if (cachedError != null) {
      CompletableDeferred<String>().also { deferred -> deferred.completeExceptionally(cachedError) }
    } else {
      val api = SupercellId.sharedServices.profileApi
      io.sentry.android.ndk.a_2.M(
        io.sentry.android.ndk.a_2.M(
          api.request("profile.validate", mapOf("name" to nickname)),
          ValidateNicknameResponse(api)
        ),
        CacheNicknameError(nickname)
      )
    }

    // Stored on every path, so a different name replaces the previous entry.
    this.pair = nickname to result

    return result
  }

  // coordinator: names callers use
  internal val webSocket get() = sessionTokens
  internal val config get() = configuration
  // shop: names callers use
  internal val shopApiClient get() = profileApi
  // profile: names callers use
  internal val localization get() = localizer
  /**
   * Returns the client state store.
   */
  internal fun accountStore() = clientState
  internal val notificationBadgeStore get() = notificationBadge
  internal val badgeStore get() = notificationBadge
  // api: names callers use
  internal val settings get() = configuration
  internal val profileClient get() = profileApi
  internal val presenceStore get() = presences
  internal val accountClient get() = scidApi

  // alias: names callers use
  internal val soundPlayer = SoundPlayer()
  internal val sounds get() = soundPlayer
  internal val listeners get() = soundPlayer
  /**
   * Initialized after the init block, so it uses the endpoints and token as set during
   * construction; later updateConfiguration calls do not re-point it.
   */
  internal val notificationApi = NotificationAcker(endpoints.gameAccountUrl, config.gameAccountToken)
  internal val notifications get() = notificationApi
  internal val notificationTracker get() = notificationApi
  internal val eventLog get() = notificationApi
  internal val purchaseTracker get() = notificationApi
  internal val analyticsContext get() = analytics
  internal val analyticsManager get() = analytics
  internal val analyticsService get() = analytics
  internal val analyticsTracker get() = analytics
  internal val tracker get() = analytics
  internal val logger get() = analytics
  internal val requestQueue get() = analytics
  internal val gameInfo get() = configuration
  internal val gameConfig get() = configuration
  internal val environment get() = configuration
  internal val remoteConfig get() = configuration
  internal val localeInfo get() = configuration
  internal val userSession get() = configuration
  internal val gameAccount get() = configuration
  internal val languageSettings get() = configuration
  internal val locale get() = configuration.locale
  internal val currentAccount get() = account
  /**
   * Returns this session itself.
   */
  internal val accountManager get() = this
  internal fun currentEmail() = account?.email
  /**
   * Logged in means only that an account object is present.
   */
  internal fun isLoggedIn() = account != null
  internal val isSignedIn get() = account != null
  internal val applicationContext: Context get() = context.applicationContext
  internal fun getProfileName() = profileName
  internal val defaultName get() = profileName
  internal fun defaultName() = profileName
  internal fun fallbackNickname() = profileName
  /**
   * Same cached validation as validateNickname.
   */
  internal fun profileNameSource() = validateNickname()
  internal fun sharedAccounts() = sharedAccounts
  /**
   * Delegates to the companion, which reads the shared services session rather than this instance.
   */
  internal fun countUnlinkedIngameFriends() = SessionManager.countUnlinkedIngameFriends()
  internal val profileRepository get() = profile
  internal val profileObservable get() = profile
  internal val profileStore get() = profile
  internal fun profileStore() = profile
  internal fun profileState() = profile
  fun getProfile() = profile
  internal fun getProfileStateHolder() = profile
  internal fun friends() = friends
  internal fun friendsManager() = friends
  internal fun friendsApi() = friends
  internal fun friendRequestApi() = friends
  fun getFriends() = friends
  internal val friendsStore get() = friends
  internal val friendsObservable get() = friends
  internal val friendRequests get() = friends
  internal fun shop() = shop
  fun getShop() = shop
  internal val shopStore get() = shop
  internal fun shopStore() = shop
  internal val inventoryStore get() = shop
  internal val donationsObserver get() = shop
  internal val sessionService get() = shop
  fun getClientState() = clientState
  internal val stateStore get() = clientState
  internal val events get() = clientState
  internal fun notificationBadgeStore() = notificationBadge
  fun getNotificationBadge() = notificationBadge
  internal fun onboardingState() = notificationBadge
  internal val notificationQueue get() = nicknameValidation
  internal val dialogPresenter get() = nicknameValidation
  internal val chat get() = profileApi
  internal val chatService get() = profileApi
  internal val friendProfiles get() = profileApi
  internal val ingameFriendsApi get() = profileApi
  internal val profiles get() = profileApi
  internal val accountService get() = accountApi
  internal val apiClient get() = scidApi
  internal val loginService get() = scidApi
  internal val registration get() = scidApi
  internal val localizations get() = localizer
  internal val localizationManager get() = localizer
  internal val localizationProvider get() = localizer
  internal val texts get() = localizer
  internal val sharedPreferences get() = localizer
  internal val remoteResources get() = localizer
  internal val assets get() = localizer
  internal val assetLoader get() = localizer
  internal val imageAssets get() = localizer
  internal val iconLoader get() = localizer
  internal val imageLoader get() = localizer
  internal val assetManager get() = localizer
  internal val manifestHandler get() = localizer
  internal val assetManifest get() = localizer

  // register: names callers use
  /** New stores for the current account, as after a change of account. */
  internal fun reset() = initialize(account, configuration)

  // auth: names callers use
  @JvmName("getStoredAccounts") internal fun getStoredAccounts() = SupercellId.accounts.asList()

  // email: names callers use
  internal val api by lazy { AccountProtectionApi(accountApi) }
  /**
   * api is created on first read from accountApi and then reused.
   */
  internal val authApi get() = api
  internal val authenticator get() = api.pinAuthentication

  // friends: names callers use
  /** The session has only the game's account, no signed-in account of its own. */
  internal val isAccountMode get() = account == null

  companion object {
    @JvmStatic
    fun countUnlinkedIngameFriends(): Int {
      val shared = SupercellId.sharedServices
      val friendsData = shared.friends.value?.leftValue() ?: return 0
      val clientState = shared.clientState.value ?: return 0
      val ingameFriends = SupercellId.ingameFriends
      val appAccountIds = clientState.seenInGameFriends
      // Sent invites and friends are merged into one set of accounts for the membership test.
      val linkedAccounts = (friendsData.sentInvites + friendsData.friends).map { it.account }.toSet()
      var count = 0
      for (friend in ingameFriends) {
        if (friend.appAccount !in appAccountIds && friend.account !in linkedAccounts) {
          count++
        }
      }
      return count
    }

    @JvmStatic
    fun buildPresence(sessionManager: SessionManager, pair: Map.Entry<*, *>): IdPresence {
      val appPresences = pair.value as Map<*, *>
      val localData = appPresences[sessionManager.configuration.app] as AppPresence?
      val game: String? = if (localData != null && localData.isActive()) {
        sessionManager.configuration.game
      } else {
        // otherwise the most recently active game is shown
        (appPresences.filterValues { (it as AppPresence).isActive() }
          .maxByOrNull { (it.value as AppPresence).activity!!.timestamp }?.key as AppId?)?.game
      }
      // The title is the localized playing text with its expressions replaced; it stays null if
      // that text is missing.
      val gameTitle = game?.let {
        sessionManager.localizer.localize("account_friend_status_playing")?.let { msg ->
          replaceExpressions(msg, GameNameAppender(it, sessionManager))
        }
      }
      // Active is false and the status, level and properties fields are null when this app has no
      // presence data.
      return IdPresence(
        pair.key as IdSocialAccount,
        game,
        gameTitle?.toString(),
        localData?.isActive() ?: false,
        localData?.status?.value,
        localData?.level?.value,
        localData?.properties?.map { IdPresence.CustomDataEntry(it.key, it.value) }?.toTypedArray()
      )
    }
  }
}

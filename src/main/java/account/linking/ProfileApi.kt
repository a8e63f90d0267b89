package account.linking

import app.id.model.ChatMessages
import app.id.model.FriendInfo
import app.id.model.IdProfileImageComplete
import app.id.model.IngameFriendInfo
import org.json.JSONObject
import app.ui.util.Either
import app.ui.util.RemoteConfigKey
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.json.JSONArray

/**
 * API client targeting the `/v3` endpoint version of the ID API.
 */
internal class ProfileApi(baseUrl: String, account: IdAccount?, configuration: IdConfiguration) : BaseApiClient("$baseUrl/v3", ScidTokenResolver.resolveScidToken(account, configuration)) {
    /**
     * An empty game token is stored as null, so callers only need a null check.
     */
    var gameAccountToken: String? = configuration.gameAccountToken.ifEmpty { null }

    /** Sends `profile-image.complete` for the given image ID, accepting or rejecting it. */
    fun fetchProfileImage(imageId: String, accept: Boolean): Deferred<IdProfileImageComplete> {
        val request = post("profile-image.complete", null, mapOf("imageId" to imageId, "accept" to accept.toString()))
        val result = a_2.M(a_2.M(request, this::handleResponseData), ProfileImageCompleteParser)
        a_2.A(result, CancelJobHandler(request))
        return result
    }

    /** Fetches the message feed by its feed ID. */
    fun fetchFeedMessages(feedId: String) = a_2.M(
        a_2.M(post("chat/feed.messages", mapOf("feedId" to feedId)), this::handleResponseData),
        ::ChatMessages
    )

    /**
     * Fetches profiles for the given in-game friends using batched `profiles.list` calls: one
     * [IngameFriendInfo] per friend, with the profile's relationship to this account.
     */
    fun fetchProfilesForFriends(friends: ArrayList<IdIngameFriend>): Deferred<List<IngameFriendInfo>> {
        // Empty input returns an already completed empty result without sending any request.
        if (friends.isEmpty()) return CompletableDeferred(emptyList())

        val accounts = friends.mapTo(ArrayList<IdSocialAccount>(friends.size)) { it.account }
        // Each batch's answer maps scid or app account to {ok, data}; the profiles found go on.
        val chunks = profilesListRequests(accounts, null).map { request ->
            a_2.M(request) { data ->
                JSONArray().apply {
                    data.keys().forEach { key -> data.getJSONObject(key).takeIf { it.optBoolean("ok") }?.let { put(it.getJSONObject("data")) } }
                }
            }
        }
        return a_2.M(GlobalScope.async { chunks.awaitAll() }, IngameFriendsMapper(friends))
    }

    /**
     * Fetches profiles for the given items using batched `profiles.list` calls
     * with `format: FULL` to include connected systems.
     */
    fun fetchProfilesForItems(items: ArrayList<FriendInfo>): Deferred<List<SharedProfile>> {
        if (items.isEmpty()) return CompletableDeferred(emptyList())

        val accounts = items.mapTo(ArrayList<IdSocialAccount>(items.size)) { it.account }
        return fetchProfilesBatched(accounts, "FULL", SharedProfilesMapper)
    }

    /**
     * Core batched profile fetching logic. Splits accounts into batches of
     * [RemoteConfigKey.PROFILES_LIST_LIMIT] (50 when not configured), fires parallel
     * `profiles.list` calls, and returns a transformed result.
     *
     * @param format Optional format parameter (e.g. "FULL") to include extended data.
     * @param transform Callback receiving the profile results of each batch (Left=profile, Right=error).
     */
    fun <T> fetchProfilesBatched(
        array: ArrayList<IdSocialAccount>,
        format: String?,
        transform: (List<List<Either<SharedProfile, IdApiCallError>>>) -> T,
    ): Deferred<T> {
        val chunks = profilesListRequests(array, format).map { a_2.M(it, BatchProfileResponseParser(this)) }

        // awaitAll fails as soon as any batch fails, failing the whole result. On success,
        // transform gets the batch results in batch order.
        return a_2.M(GlobalScope.async { chunks.awaitAll() }, transform)
    }

    /** One `profiles.list` request per batch of accounts, each giving the answer's data. */
    private fun profilesListRequests(array: ArrayList<IdSocialAccount>, format: String?): List<Deferred<JSONObject>> {
        // The remote value is truncated to Int. When the key is unset, the batch size is 50.
        val limit = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.PROFILES_LIST_LIMIT)?.toInt() ?: 50
        // maxOf(1, limit) keeps zero or negative limits from reaching chunked, which rejects sizes
        // below 1. For example, 120 accounts with a limit of 50 give batches of 50, 50 and 20.
        return array.chunked(maxOf(1, limit)).map { chunk ->
            val scids = chunk.mapNotNull { it.scid }
            // An account may contribute a scid, an app account, both or neither. Accounts with
            // neither add nothing to the request.
            val appAndAppAccounts = chunk.mapNotNull { it.appAccount }

            // Empty lists are sent as null rather than as an empty JSON array.
            val params = mapOf(
                "scids" to JSONArray(scids).toString().takeIf { scids.isNotEmpty() },
                "appAndAppAccounts" to JSONArray(appAndAppAccounts.map { it.toKey() }).toString().takeIf { appAndAppAccounts.isNotEmpty() },
                "format" to format
            )

            a_2.M(post("profiles.list", null, params), this::handleResponseData)
        }
    }

    /** Sends a chat message to the feed with the given ID. */
    fun sendFeedMessage(message: String, feedId: String) {
        // The chain is not returned, so callers cannot observe completion or failure.
        a_2.M(
            a_2.M(post("chat/feed.send", mapOf("feedId" to feedId, "message" to message)), this::handleResponseData),
            TrueResultPredicate
        )
    }

    /**
     * The scid and app account fields may each be null. A handled response always maps to true.
     */
    fun fetchSocialAccountInfo(account: IdSocialAccount, endpoint: String) = a_2.M(
        a_2.M(
            post(
                endpoint,
                mapOf(
                    "scid" to account.scid,
                    "appAccount" to account.appAccount?.account,
                    "app" to account.appAccount?.app?.toKey()
                )
            ),
            this::handleResponseData
        ),
        TrueResultPredicate
    )

    /**
     * Companion object providing the token resolution logic.
     *
     * Fallback chain:
     * 1. Account-specific scidToken (from [IdAccount.scidToken])
     * 2. Game-provided token from [IdConfiguration.gameAccountToken] (only if guest accounts are enabled)
     * 3. null (neither token available)
     */
    companion object ScidTokenResolver {
        /**
         * Resolves the SCID token for authenticating API requests.
         *
         * @param account The signed-in account, or null for anonymous requests.
         * @param configuration The SDK configuration containing the game token and guest settings.
         * @return The resolved token string, or null if no valid token is available.
         */
        fun resolveScidToken(account: IdAccount?, configuration: IdConfiguration): String? {
            // An empty account token counts as missing, so the fallback applies.
            val accountToken = account?.scidToken?.ifEmpty { null }
            if (accountToken != null) return accountToken

            val gameToken = configuration.gameAccountToken
            // The game token is used only when guest accounts are enabled, and an empty token is
            // never returned.
            if (configuration.guestAccountEnabled && gameToken.isNotEmpty()) {
                return gameToken
            }
            return null
        }
    }
}

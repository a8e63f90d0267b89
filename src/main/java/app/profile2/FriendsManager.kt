/*
 * Holds the friends state for this manager: a loaded Friends value, a NormalizedError, or null,
 * and changes it only by passing FriendsAction reducers to update. getFriends returns the held
 * list while it is fresh, or asks friendsCache, whose fetcher clears a stored error, stamps
 * lastFetchTime and posts friends.list. acceptRequests and rejectRequest first apply a local
 * reducer that moves the affected invites at once, then send the requests and pass the returned
 * call, with the same accounts, to handler classes. Listeners are kept as weak keys in a
 * WeakHashMap and are called on the main thread by notifyListeners.
 */
package app.profile2

import account.linking.ErrorMapper
import account.linking.ErrorMapperForAccounts
import account.linking.FriendsArrayExtractor
import account.linking.FriendsParser
import account.linking.LinkedAccountsMapper
import account.linking.MapMerger
import api.ProfileListMerger
import account.linking.ScidsAccountsMapper
import account.linking.UserResponseDataHandler
import net.rentarex.RequestCache
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.NormalizedError
import app.ui.util.Either
import app.ui.util.MainThreadUtil
import common.PromiseAllCoroutine
import app.ui.util.RemoteConfigKey
import io.sentry.android.ndk.a_2
import app.imaging.MiscUtils
import app.id.model.FriendInfo
import app.id.model.Friends
import app.id.model.PublicProfile
import org.json.JSONArray
import tasks.ApiCall
import tasks.AppScope
import tasks.JobHandle
import app.util.CommonUtils
import java.util.Date
import java.util.WeakHashMap
import kotlin.math.max

/**
 * The state type is nullable: null means nothing is loaded or an error was cleared, Left holds the
 * lists and Right holds the last load error.
 */
class FriendsManager : Store<Either<Friends, NormalizedError>?>() {
    var store: FriendsStore? = null
    /**
     * Set when a fetch starts rather than when it ends, so the freshness window in getFriends runs
     * from the request time.
     */
    var lastFetchTime: Long = 0L
    /**
     * Used as a set of listeners: the Int value is always 0 and only the keys are read, and weak
     * keys let a listener be collected without being removed. WeakHashMap is not thread-safe, so
     * every access here is inside synchronized on the map.
     */
    val publicProfileChangedListeners = WeakHashMap<FriendsListener, Int>()
    /**
     * Freshness window in milliseconds for getFriends.
     */
    var cacheTtl: Long = 10000
    /**
     * Assigned in init, so it is set before any method can read it.
     */
    lateinit var friendsCache: RequestCache

    init {
        // The fetcher builds a new ApiCall for a key; getFriends always passes the key "", so
        // every lookup shares one entry.
        friendsCache = RequestCache(object : (String) -> ApiCall<Friends> {
            override fun invoke(key: String): ApiCall<Friends> {
                // Runs before each request so that a stored error turns into null; a loaded Left
                // list stays in place while the new request runs.
                update(FriendsAction.ClearError)
                lastFetchTime = System.currentTimeMillis()
                val profileApi = SupercellId.sharedServices.profileApi
                // The request is the friends.list post, passed through three nested a_2.M calls
                // with UserResponseDataHandler, FriendsArrayExtractor and FriendsParser, in that
                // order.
                val apiCall: ApiCall<Friends> = a_2.M(
                    a_2.M(
                        a_2.M(
                            profileApi.post("friends.list"),
                            UserResponseDataHandler(profileApi)
                        ),
                        FriendsArrayExtractor
                    ),
                    FriendsParser(Friends.COMPANION)
                ) as ApiCall<Friends>
                // this@FriendsManager is needed because inside the anonymous object a plain this
                // would be the fetcher, not the manager.
                a_2.I(apiCall, FriendsLoadedHandler(this@FriendsManager))
                a_2.f(apiCall, FriendsErrorHandler(this@FriendsManager))
                return apiCall
            }
        })
    }

    interface FriendsListener {
        fun onRelationshipChanged(account: IdSocialAccount, newStatus: IdRelationshipStatus)

        fun onProfileChanged(profile: PublicProfile)
    }

    // Serves the stored list while it is younger than cacheTtl, otherwise loads it again.
    fun getFriends(): JobHandle<Friends> {
        // Only a Left value counts as a list; a Right error or null gives null here and forces a
        // fetch.
        val existingValue = value?.leftValue()
        // With cacheTtl 10000 and lastFetchTime 1000: at time 11500, 11500 - 10000 = 1500 > 1000,
        // so the list is fetched again; at 10500, 500 > 1000 is false, and a held Left list is
        // returned without a request.
        return if (System.currentTimeMillis() - this.cacheTtl > this.lastFetchTime || existingValue == null) {
            this.friendsCache.getOrFetch("") as JobHandle<Friends>
        } else {
            // Wraps the held list in a JobHandle so callers get the same return type on both
            // paths.
            CommonUtils.createHolder(existingValue) as JobHandle<Friends>
        }
    }

    fun createRequests(accounts: List<IdSocialAccount>, source: String?): ApiCall<Map<IdSocialAccount, Either<Any, Throwable>>> {
        val profileApi = SupercellId.sharedServices.profileApi
        // The batch size comes from remote config, defaults to 50, and is at least 1, so a
        // configured 0 or a negative value still gives batches of one. For example, 120 accounts
        // with the limit 50 make batches of 50, 50 and 20.
        val maxRequestsPerInvoke = max(1,
            SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50
        )
        // Each batch makes its own friends.createRequest post. An empty accounts list makes no
        // batches and so no posts.
        val iterable =
            accounts.chunked(maxRequestsPerInvoke).map { batch ->
                val scids = batch.mapNotNull { it.scid }
                // Accounts with neither a scid nor an app account add nothing to the body, and
                // their IDs are not sent.
                val appAccounts = batch.mapNotNull { it.appAccount }
                // Only app accounts of the current app are sent.
                val appAccountIds = appAccounts
                    .filter { it.app == SupercellId.sharedServices.configuration.app }
                    .map { it.account }
                // ErrorMapperForAccounts gets the batch's own accounts, so results stay tied to
                // the accounts that were in that post.
                a_2.w(
                    a_2.M(
                        a_2.M(
                            profileApi.post(
                                "friends.createRequest",
                                mapOf(
                                    "scids" to JSONArray(scids).toString().takeIf { scids.isNotEmpty() },
                                    "appAccounts" to JSONArray(appAccountIds).toString()
                                        .takeIf { appAccountIds.isNotEmpty() },
                                    "source" to source
                                )
                            ),
                            UserResponseDataHandler(profileApi)
                        ),
                        LinkedAccountsMapper(profileApi)
                    ),
                    ErrorMapperForAccounts(batch)
                )
            }
        // The results of all batches are combined by MapMerger into a single map of results per account.
        val apiCall = a_2.M(
            MiscUtils.async(AppScope, null, PromiseAllCoroutine(iterable), 3),
            MapMerger
        ) as ApiCall<Map<IdSocialAccount, Either<Any, Throwable>>>
        // RequestSentMarker gets this manager, and the combined call is returned to the caller.
        a_2.I(apiCall, RequestSentMarker(this))
        return apiCall
    }

    /**
     * Goes through the batch path with a one-element list, so the same local update and handlers
     * apply, and SocialAccountProfileLookup(account) works on the combined map.
     */
    fun acceptRequest(account: IdSocialAccount): ApiCall<PublicProfile> {
        return a_2.M(
            acceptRequests(listOf(account)),
            SocialAccountProfileLookup(account)
        )
    }

    fun acceptRequests(accounts: List<IdSocialAccount>): ApiCall<Map<IdSocialAccount, Either<PublicProfile, Exception>>> {
        // Applied before any request is sent: matching received invites move into friends at once,
        // and AcceptRequests or FailedFriendsHandler, given the same accounts, can later settle
        // the result.
        update(FriendsAction.LocalAcceptRequests(accounts))
        val profileApi = SupercellId.sharedServices.profileApi
        val iterable = accounts.let {
            // Same limit, default and minimum of 1 as in createRequests, read again on each call.
            val remoteMax = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.FRIENDS_RESPOND_REQUEST_LIMIT)?.toInt() ?: 50
            val maxRequestsPerInvoke = maxOf(1, remoteMax)
            it.chunked(maxRequestsPerInvoke)
        }.map { batch ->
            val scids = batch.mapNotNull { it.scid }
            val appAccounts = batch.mapNotNull { it.appAccount }
            // An empty scid list is sent as null rather than "[]".
            val scidsJson = JSONArray(scids).toString().takeIf { scids.isNotEmpty() }
            // Unlike createRequests, app accounts of every app are sent, each as its toKey()
            // value, under appAndAppAccounts.
            val appAccountKeys = appAccounts.map { it.toKey() }
            a_2.w(
                a_2.M(
                    a_2.M(
                        profileApi.post(
                            "friends.acceptRequest",
                            mapOf(
                                "scids" to scidsJson,
                                "appAndAppAccounts" to JSONArray(appAccountKeys).toString()
                                    .takeIf { appAccounts.isNotEmpty() }
                            )
                        ),
                        UserResponseDataHandler(profileApi)
                    ),
                    ScidsAccountsMapper(profileApi)
                ),
                ErrorMapper(batch)
            )
        }

        // ProfileListMerger combines the per-batch results into one map keyed by account.
        val apiCall: ApiCall<Map<IdSocialAccount, Either<PublicProfile, Exception>>> = a_2.M(
            MiscUtils.async(AppScope, null, PromiseAllCoroutine(iterable), 3),
            ProfileListMerger
        )

        // Both handlers get the full accounts list that was updated locally above.
        a_2.I(apiCall, FriendsResponseHandler(this, accounts))

        a_2.f(apiCall, FailedFriendsHandler(this, accounts))
        return apiCall
    }

    fun rejectRequest(account: IdSocialAccount): ApiCall<Boolean> {
        // The invite moves to strangers before the request, so the UI changes without waiting for
        // the reply.
        update(FriendsAction.LocalRejectRequests(listOf(account)))

        val profileApi = SupercellId.sharedServices.profileApi

        // A single account is sent on its own, with no batching, through fetchSocialAccountInfo
        // with the friends.rejectRequest method name.
        val apiCall: ApiCall<Boolean> =
            profileApi.fetchSocialAccountInfo(account, "friends.rejectRequest")

        // AccountStrangerMarker and AccountRemovalHandler both get this manager and the same
        // account.
        a_2.I(apiCall, AccountStrangerMarker(this, account))

        a_2.f(apiCall, AccountRemovalHandler(this, account))
        return apiCall
    }

    fun notifyListeners(
        accounts: List<IdSocialAccount>,
        newStatus: IdRelationshipStatus
    ) {
        // Listener callbacks always run on the main thread, whatever thread calls this method.
        MainThreadUtil.runOnMain {
            // The keys are copied under the lock, and the callbacks run on the copy outside it, so
            // a listener added during a callback cannot change the loop and the lock is not held
            // while listener code runs.
            val list =
                synchronized(this.publicProfileChangedListeners)
                { this.publicProfileChangedListeners.keys.toList() }
            // Each listener gets one call per account. For example, 2 listeners and 3 accounts
            // make 6 calls; an empty accounts list makes none.
            for (obj in list) {
                for (item in accounts) {
                    obj.onRelationshipChanged(item, newStatus)
                }
            }
        }
    }

    fun addListener(listener: FriendsListener) {
        // Adding the same listener again only rewrites its entry, so it is still called once per
        // account.
        synchronized(this.publicProfileChangedListeners) {
            publicProfileChangedListeners[listener] = 0
        }
    }

    /**
     * Every reducer except ResetFriends and SetError returns the state unchanged when it is null
     * or holds an error, because only a Left list can be edited.
     */
    sealed class FriendsAction : Reducer<Either<Friends, NormalizedError>?> {
        data class LocalAcceptRequests(val accounts: List<IdSocialAccount>) : FriendsAction() {
            override fun invoke(state: Either<Friends, NormalizedError>?): Either<Friends, NormalizedError>? {
                val originalState = state
                if (originalState != null) {
                    val oldState = originalState.leftValue()
                    if (oldState != null) {
                        // An empty accounts list returns the same state object; accounts that are
                        // not in receivedInvites are ignored.
                        val accountSet = accounts.toHashSet()
                        if (accountSet.isNotEmpty()) {
                            // Accepted invites are put in front of the existing friends and keep
                            // their own relationship values until AcceptRequests replaces them.
                            val updatedFriends = oldState.receivedInvites.filter {
                                accountSet.contains(it.account)
                            } + oldState.friends
                            val updatedInvites = oldState.receivedInvites.filterNot { invite ->
                                accountSet.contains(invite.account)
                            }
                            return Either.Left(
                                value = oldState.copy(
                                    friends = updatedFriends,
                                    receivedInvites = updatedInvites
                                )
                            )
                        }
                    }
                }
                return state
            }
        }

        /**
         * Settles an accept after LocalAcceptRequests. For example, friends [A, B, X] and invites
         * [C], with profiles for A and B failed, give friends [A from the profile, X] and invites
         * [B, C].
         */
        data class AcceptRequests(
            val profiles: List<PublicProfile>,
            val failedRequests: List<IdSocialAccount>
        ) : FriendsAction() {
            override fun invoke(state: Either<Friends, NormalizedError>?): Either<Friends, NormalizedError>? {
                val originalState = state
                // Nothing changes when there are no profiles and no failures.
                if ((profiles.isNotEmpty() || failedRequests.isNotEmpty()) && (originalState != null)) {
                    val oldState = originalState.leftValue()
                    if (oldState != null) {
                        // A hash set for fast lookup; failedRequests stays a List, so each
                        // contains call there is a linear scan.
                        val acceptedAccounts = profiles.map(PublicProfile::account).toHashSet()
                        // Each profile becomes a new FriendInfo with mutualFriends set to 0 and
                        // connected systems reduced to their games.
                        val newFriends = profiles.map { profile ->
                            FriendInfo(
                                account = profile.account,
                                name = profile.name,
                                image = profile.image,
                                presence = profile.presence,
                                relationship = profile.relationship,
                                mutualFriends = 0,
                                blockIncomingFriendRequests = profile.blockIncomingFriendRequests,
                                connectedSystems = profile.connectedSystems.orEmpty().map(IdConnectedSystem::game)
                            )
                        }
                        // Both the accepted and the failed accounts leave friends: accepted ones
                        // are replaced by newFriends, and failed ones go back to invites.
                        val remainingFriends = oldState.friends.filterNot { friend ->
                            acceptedAccounts.contains(friend.account) || failedRequests.contains(friend.account)
                        }
                        // Only accepted accounts leave receivedInvites. A failed account that is
                        // not in friends is not added back anywhere.
                        val remainingInvites = oldState.receivedInvites.filterNot { invite ->
                            acceptedAccounts.contains(invite.account)
                        }
                        // Friends whose acceptance failed go back to the received invites.
                        val failedFriends = oldState.friends.filter { friend ->
                            failedRequests.contains(friend.account)
                        }
                        return Either.Left(
                            value = oldState.copy(
                                friends = newFriends + remainingFriends,
                                receivedInvites = failedFriends + remainingInvites
                            )
                        )
                    }
                }
                return state
            }
        }

        /**
         * Mirrors LocalAcceptRequests: matching received invites move to the front of strangers,
         * and an empty accounts list leaves the state as it is.
         */
        data class LocalRejectRequests(val accounts: List<IdSocialAccount>) : FriendsAction() {
            override fun invoke(state: Either<Friends, NormalizedError>?): Either<Friends, NormalizedError>? {
                val originalState = state
                if (originalState != null) {
                    val oldState = originalState.leftValue()
                    if (oldState != null) {
                        val accountSet = accounts.toHashSet()
                        if (accountSet.isNotEmpty()) {
                            val updatedStrangers = oldState.receivedInvites.filter {
                                accountSet.contains(it.account)
                            } + oldState.strangers
                            val updatedInvites = oldState.receivedInvites.filterNot { invite ->
                                accountSet.contains(invite.account)
                            }
                            return Either.Left(
                                value = oldState.copy(
                                    receivedInvites = updatedInvites,
                                    strangers = updatedStrangers
                                )
                            )
                        }
                    }
                }
                return state
            }
        }

        /**
         * Undoes LocalRejectRequests. For example, strangers [A, S] and invites [C] with accounts
         * [A] give strangers [S] and invites [A, C].
         */
        data class RollBackRejectRequests(val accounts: List<IdSocialAccount>) : FriendsAction() {
            override fun invoke(state: Either<Friends, NormalizedError>?): Either<Friends, NormalizedError>? {
                val originalState = state
                if (originalState != null) {
                    val oldState = originalState.leftValue()
                    if (oldState != null) {
                        val accountSet = accounts.toHashSet()
                        if (accountSet.isNotEmpty()) {
                            // Any matching stranger is moved, whether or not it came from a
                            // rejected invite.
                            val updatedStrangers = oldState.strangers.filterNot { invite ->
                                accountSet.contains(invite.account)
                            }
                            val updatedInvites =
                                oldState.strangers.filter {
                                    accountSet.contains(it.account)
                                } + oldState.receivedInvites
                            return Either.Left(
                                value = oldState.copy(
                                    receivedInvites = updatedInvites,
                                    strangers = updatedStrangers
                                )
                            )
                        }
                    }
                }
                return state
            }
        }

        /**
         * Records an incoming request, dated now, as a received invite.
         */
        data class RequestCreated(
            val account: IdSocialAccount,
            val name: String?,
            val image: ProfileImage
        ) : FriendsAction() {
            override fun invoke(state: Either<Friends, NormalizedError>?): Either<Friends, NormalizedError>? {
                val originalState = state
                if (originalState != null) {
                    val oldState = originalState.leftValue()
                    if (oldState != null) {
                        // Any earlier invite from the same account is removed first, so the
                        // account appears only once, at the end of the list.
                        return Either.Left(
                            value = oldState.copy(
                                receivedInvites = oldState.receivedInvites.filter { invite ->
                                    invite.account != account
                                }.plus(
                                    element = FriendInfo(
                                        account = account,
                                        name = name,
                                        image = image,
                                        presence = null,
                                        relationship = IdRelationshipStatus.Acquaintance.RequestReceived(
                                            Date()
                                        ),
                                        mutualFriends = 0,
                                        blockIncomingFriendRequests = false,
                                        connectedSystems = emptyList()
                                    )
                                )
                            )
                        )
                    }
                }
                return state
            }
        }

        /**
         * Moves the account from sentInvites to the end of friends, with a Friends relationship
         * dated now.
         */
        data class RequestAccepted(
            val account: IdSocialAccount
        ) : FriendsAction() {
            override fun invoke(state: Either<Friends, NormalizedError>?): Either<Friends, NormalizedError>? {
                val originalState = state
                if (originalState == null) {
                    return state
                }
                val existingState = originalState.leftValue()
                if (existingState == null) {
                    return state
                }
                // If no sent invite matches, the state is returned unchanged. Only the first match
                // is copied into friends, but every match is removed from sentInvites below.
                val sentInvite = existingState.sentInvites.firstOrNull { it.account == this.account } ?: return state
                val friendsList = existingState.friends.plus(
                    element = FriendInfo(
                        account = sentInvite.account,
                        name = sentInvite.name,
                        image = sentInvite.image,
                        presence = sentInvite.presence,
                        relationship = IdRelationshipStatus.Acquaintance.Friends(
                            Date()
                        ),
                        mutualFriends = sentInvite.mutualFriends,
                        blockIncomingFriendRequests = sentInvite.blockIncomingFriendRequests,
                        connectedSystems = sentInvite.connectedSystems
                    )
                )

                val sentInvites = existingState.sentInvites.filter {
                    it.account != this.account
                }

                return Either.Left(
                    value = existingState.copy(
                        friends = friendsList,
                        sentInvites = sentInvites
                    )
                )
            }
        }

        /**
         * Replaces whatever was held, including an error or null, with the given lists.
         */
        data class ResetFriends(val friends: Friends) : FriendsAction() {
            override fun invoke(state: Either<Friends, NormalizedError>?): Either<Friends, NormalizedError>? {
                return Either.Left(
                    value = this.friends
                )
            }
        }

        /**
         * Removes the account from all four lists. It always returns a new Left, even when the
         * account was in none of them.
         */
        data class RemoveAccount(val account: IdSocialAccount) : FriendsAction() {
            override fun invoke(state: Either<Friends, NormalizedError>?): Either<Friends, NormalizedError>? {
                val originalState = state
                if (originalState == null) {
                    return state
                }
                val existingState = originalState.leftValue()
                if (existingState == null) {
                    return state
                }

                val updatedFriends = existingState.friends.filter {
                    it.account != this.account
                }

                val updatedSentInvites = existingState.sentInvites.filter {
                    it.account != this.account
                }

                val updatedReceivedInvites = existingState.receivedInvites.filter {
                    it.account != this.account
                }

                val updatedStrangers = existingState.strangers.filter {
                    it.account != this.account
                }

                // Built with the constructor rather than copy, passing the four filtered lists.
                return Either.Left(
                    value = Friends(
                        friends = updatedFriends,
                        sentInvites = updatedSentInvites,
                        receivedInvites = updatedReceivedInvites,
                        strangers = updatedStrangers
                    )
                )
            }
        }

        /**
         * Replaces a loaded list as well, so getFriends then finds no Left value and fetches
         * again.
         */
        data class SetError(val exception: NormalizedError) : FriendsAction() {
            override fun invoke(state: Either<Friends, NormalizedError>?): Either<Friends, NormalizedError>? {
                return Either.Right(value = this.exception)
            }
        }

        object ClearError : FriendsAction() {
            override fun invoke(state: Either<Friends, NormalizedError>?): Either<Friends, NormalizedError>? {
                // An error becomes null, while null and Left pass through unchanged; this is what
                // the fetcher relies on when it clears the state before a load.
                if (state is Either.Right) {
                    return null
                }
                return state
            }
        }
    }
}

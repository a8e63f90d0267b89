/*
 * Receives server notifications, applies their side effects to the friends, badge and shop stores,
 * and queues the visible ones for display. filterDuplicate drops repeats using three sets that it
 * only adds to, acknowledging each dropped one as "duplicate". handleNotification then runs the
 * per-type side effects and, for visible notifications, either starts a display flow at once when
 * ready is true or appends them to queue. showNextQueued sorts the queue by notBefore and starts a
 * flow for its head, handing that head to ShowNextOnSuccess and ShowNextOnFailure, which remove it
 * (an ImageLoadException failure keeps it) and call showNextQueued again. The friend and shop
 * listener callbacks dismiss open dialog views and pending entries that a relationship or item
 * status change has made stale.
 */
package app.ui.util

import android.app.Activity
import android.content.Context
import app.async.AppScopes
import app.async.CoroutineContexts
import app.async.JobHandle
import app.donation.DonationReceivedNotification
import app.donation.FriendRequestReceivedNotification
import app.donation.NotificationDialog
import app.id.model.Notification
import app.id.model.Notification.*
import app.id.model.Notification.VisibleNotification
import app.id.model.PublicProfile
import app.id.model.ReceivedDonation
import app.id.model.ShopItem
import app.id.model.ShopItemStatus
import app.profile2.FriendsManager
import app.profile2.FriendsStore
import app.profile2.NotificationBadgeStore
import app.profile2.ShopStore
import app.util.CommonUtils
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.MainActivity
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import java.lang.ref.WeakReference
import java.util.Date
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.Timer

/**
 * Queues incoming notifications, drops duplicates and shows the visible ones
 * one after another in a [NotificationDialog].
 */
class NotificationQueue(val context: Context) : FriendsManager.FriendsListener,
    ShopStore.StatusListener {
    /**
     * Read once, on first access, through AutoClaimDelayProvider; later changes to the remote
     * value are not seen by this instance.
     */
    val autoClaimDelay by lazy(AutoClaimDelayProvider)
    /**
     * Friend-request sender ids already seen in a FriendRequestsPending notification;
     * filterDuplicate drops a reminder whose senders are all in here.
     */
    val friendIds = LinkedHashSet<String>()
    /**
     * Donor id plus donation timestamp pairs already accepted; the match relies on
     * ReceivedDonation's equals and hashCode.
     */
    val pendingKeys = LinkedHashSet<ReceivedDonation>()
    /**
     * Ids of shop items already delivered in a PurchasesReceived; only items not in here survive
     * filterDuplicate.
     */
    val shopItemIds = LinkedHashSet<String>();
    var muteTimer: Timer? = null;
    /**
     * Gates display: while false, visible notifications are only queued, and a running display
     * flow throws ImageLoadException after its visibility check so the notification is kept for
     * later.
     */
    var ready = false;

    /**
     * Held weakly so the queue does not keep a closed dialog alive; each use tolerates a collected
     * or missing dialog by returning early or doing nothing.
     */
    var dialogRef: WeakReference<NotificationDialog>? = null;

    /**
     * The head stays in here while its display flow runs and is removed only by ShowNextOnSuccess
     * or ShowNextOnFailure.
     */
    val queue = LinkedList<VisibleNotification>();

    // A stored mute date only counts while it still lies in the future.
    var muteUntil: Date? = context.getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE).let { data ->
        val savedDate = if (data.contains("unmuteData")) {
            // The 0 default is never used because the contains check runs first; the stored long
            // is read as epoch milliseconds by Date.
            Date(data.getLong("unmuteData", 0L))
        } else null

        if (savedDate != null && savedDate.after(Date())) savedDate else null
    };

    init {
        // muteUntil is already loaded when start runs, since Kotlin runs property initialisers and
        // init blocks in declaration order.
        start()
    }

    /**
     * Saves the mute state in the background; a mute that has run out is removed from storage.
     */
    fun start() {
        a_2.L(UnmuteStorage(this))
    }

    override fun onProfileChanged(profile: PublicProfile) {
        // Profiles without an account are ignored.
        profile.account?.let { this.onRelationshipChanged(it, profile.relationship) }
    }

    /**
     * Unless the new status is still DonationReceived, open donation views for that donor id are
     * dismissed together with their donation dialogs, and queued DonationReceived entries for the
     * same donor are dropped.
     */
    override fun onStatusChanged(id: String, status: ShopItemStatus) {
        val dialog = this.dialogRef?.get() ?: return

        val dialogs =
            (dialog.activeViews.filterIsInstance<DonationReceivedNotification>().filter { it.donationReceived.donor.id == id });

        // Example: donor "x" moves to any other ShopItemStatus, so both the view and its
        // donationDialog close and pendingQueue loses entries with donor.id "x"; a repeated
        // DonationReceived status leaves everything in place.
        if (status !is ShopItemStatus.DonationReceived) {
            for (donation in dialogs) {
                donation.dialog.dismissWithAnimation(donation)
                donation.donationDialog?.dismissWithAnimation()
            }

            dialog.pendingQueue.removeAll { it is DonationReceived && it.donor.id == id }
        }
    }

    /**
     * Friend-request views for the account are dismissed when the two are now strangers or
     * friends, and queued FriendRequestCreated entries for the account are dropped in both cases;
     * other relationship states change nothing.
     */
    override fun onRelationshipChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        val dialogInstance = this.dialogRef?.get() ?: return

        for (friendRequest in
        dialogInstance.activeViews.filterIsInstance<FriendRequestReceivedNotification>()
            .filter { it.request.account == account }) {
            // && binds tighter than ||, so Strangers dismisses every matching view, while Friends
            // dismisses only views whose request was not accepted.
            if (relationship is IdRelationshipStatus.Strangers || relationship is IdRelationshipStatus.Acquaintance.Friends && !friendRequest.accepted) {
                friendRequest.dialog.dismissWithAnimation(friendRequest)
            }
        }

        if (relationship is IdRelationshipStatus.Strangers || relationship is IdRelationshipStatus.Acquaintance.Friends) {
            dialogInstance.pendingQueue.removeAll { it is FriendRequestCreated && it.account == account }
        }
    }

    /**
     * Returns null for a repeat after acknowledging it as "duplicate", otherwise the notification
     * unchanged or, for purchases, a copy holding only the new items. Each check records what it
     * lets through, so the first delivery passes and later identical ones are dropped.
     */
    fun filterDuplicate(notification: Notification): Notification? {
        val donor = notification as? DonationReceived
        if (donor != null) {
            // A donor whose status is not DonationReceived gets a null timestamp, so all such
            // donations from that donor share one key and only the first passes.
            val key = ReceivedDonation(
                donor.donor.id,
                (donor.donor.status as? ShopItemStatus.DonationReceived)?.timestamp
            )

            if (pendingKeys.contains(key)) {
                SupercellId.sharedServices.notificationApi.acknowledgeNotification("duplicate", donor.message)
                return null
            } else {
                pendingKeys.add(key)
            }
        }

        val reminder = notification as? FriendRequestsPending
        if (reminder != null) {
            val friendIdSet = friendIds

            val requests = reminder.requests

            // Dropped only when every sender is already known; one new sender lets the whole
            // reminder through and then records all senders. An empty request list satisfies all()
            // and is dropped.
            if (requests.all { friendIdSet.contains(it.scid) }) {
                SupercellId.sharedServices.notificationApi.acknowledgeNotification("duplicate", reminder.title)
                return null
            }

            friendIdSet.addAll(requests.mapNotNull { it.scid })
        }

        // Every other type, and a donation or reminder that passed its check, is returned
        // unchanged here.
        val purchases = notification as? PurchasesReceived ?: return notification;

        val itemIds = shopItemIds

        // Example: items A and B arrive after A was already seen, so only B is kept and recorded,
        // and the rebuilt notification carries just B while count still holds the incoming value.
        val newPurchases = purchases.items.filter { !itemIds.contains(it.id); }
        if (newPurchases.isEmpty()) {
            SupercellId.sharedServices.notificationApi.acknowledgeNotification("duplicate", purchases.token)
            return null
        }

        itemIds.addAll(newPurchases.map { it.id })
        // The header fields are copied into NotificationArgs so the result keeps the same profile,
        // payload type and time window as the input.
        return PurchasesReceived(
            purchases.purchases,
            purchases.count,
            newPurchases,
            purchases.token,
            Notification.NotificationArgs(
                purchases.profileId,
                purchases.payloadType,
                purchases.issuedAt,
                purchases.expiration,
                purchases.notBefore
            )
        )
    }


    /**
     * Expired notifications are ignored entirely. Side effects run only for the current profile,
     * but the display step below runs for any visible notification; buildDisplayFlow then returns
     * a Unit holder without scheduling anything for another profile.
     */
    fun handleNotification(activity: Activity, notification: Notification) {
        if (notification.expiration.before(Date())) return;

        if (isForCurrentUser(notification)) {
            when (notification) {
                is Notification.FriendRequestNotification -> {
                    val userProfile = SupercellId.sharedServices.friendsManager
                    val friend = notification.friend

                    // The friend is recorded in the manager and, when present, its store before
                    // listeners hear of a Friends status dated now.
                    userProfile.update(FriendsManager.FriendsAction.RequestAccepted(friend.account))
                    userProfile.store?.update(FriendsStore.FriendsAction.AddFriends(listOf(friend)));
                    userProfile.notifyListeners(
                        listOf(friend.account),
                        IdRelationshipStatus.Acquaintance.Friends(Date())
                    )
                }

                is Notification.AccountLinkedNotification -> {
                    // A linked account is removed from the manager and reported as Strangers, with
                    // no store or badge change.
                    val lazyValue = SupercellId.sharedServices.friendsManager

                    val account = notification.account

                    lazyValue.update(FriendsManager.FriendsAction.RemoveAccount(account))

                    val notificationArray = listOf(account)
                    lazyValue.notifyListeners(notificationArray, IdRelationshipStatus.Strangers)
                }

                is Notification.AccountUnlinkedNotification -> {
                    val data = SupercellId.sharedServices.friendsManager
                    data.update(
                        FriendsManager.FriendsAction.RemoveAccount(
                            notification.account
                        )
                    )
                    // Unlinking lowers the received-invite badge count by one.
                    SupercellId.sharedServices.notificationBadgeStore().update(
                        NotificationBadgeStore.NotificationBadgeAction.AddReceivedInvites(
                            -1
                        )
                    )

                    data.notifyListeners(
                        listOf(notification.account),
                        IdRelationshipStatus.Strangers
                    );
                }

                is Notification.AccountChangedNotification -> {
                    val data = SupercellId.sharedServices.friendsManager
                    data.update(
                        FriendsManager.FriendsAction.RemoveAccount(
                            notification.account
                        )
                    )
                    // Unlike the unlink case, the account is also removed from the store and the
                    // badge count is left alone.
                    data.store?.update(FriendsStore.FriendsAction.RemoveFriend(notification.account));
                    data.notifyListeners(
                        listOf(notification.account),
                        IdRelationshipStatus.Strangers
                    );
                }

                is FriendRequestCreated -> {
                    // Only a request without a result counts as new: it is added to the manager,
                    // the badge gains one invite and listeners see RequestReceived; a request
                    // carrying a result causes no side effect here.
                    if (notification.result == null) {
                        val data = SupercellId.sharedServices.friendsManager
                        data.update(
                            FriendsManager.FriendsAction.RequestCreated(
                                notification.account,
                                notification.name,
                                notification.image
                            )
                        )
                        SupercellId.sharedServices.notificationBadgeStore().update(
                            NotificationBadgeStore.NotificationBadgeAction.AddReceivedInvites(1)
                        )

                        data.notifyListeners(
                            listOf(notification.account),
                            IdRelationshipStatus.Acquaintance.RequestReceived(Date())
                        )
                    }
                }

                is Notification.LinkNotification -> {
                    SupercellId.sharedServices.shopStore()
                        .update(ShopStore.ShopAction.DonationAccepted(notification.text));
                }

                is Notification.TokenNotification -> {
                    SupercellId.sharedServices.shopStore()
                        .update(ShopStore.ShopAction.DonationRejected(notification.text));
                }

                is DonationReceived -> {
                    SupercellId.sharedServices.shopStore().update(ShopStore.ShopAction.DonationReceived(notification.donor),);
                }

                is PurchasesReceived -> {
                    SupercellId.sharedServices.shopStore().update(ShopStore.ShopAction.PurchasesReceived(notification.items),);

                    // Purchases without their own presentation are handed to the game instead.
                    if (notification.purchases == null) {
                        // Only items whose applications include the configured game are passed on;
                        // if none match, nothing is sent and no "show-ingame" acknowledgement is
                        // made.
                        val purchases =
                            notification.items.filter { it.applications.contains(SupercellId.sharedServices.configuration.game) };

                        if (purchases.isNotEmpty()) {
                            // Groups by productId keeping first-seen order, so the game gets one
                            // IdShopProduct per product with its item count; e.g. items for p1,
                            // p2, p1 become (p1, 2) and (p2, 1).
                            val productMap = LinkedHashMap<String, MutableList<ShopItem>>()
                            for (it in purchases) {
                                productMap.getOrPut(it.productId) { mutableListOf() }.add(it)
                            }

                            SupercellId.purchasesReceivedNotification(
                                productMap.map { entry -> IdShopProduct(entry.key, entry.value.size) }
                                    .toTypedArray(),
                            );
                            SupercellId.sharedServices.notificationApi.acknowledgeNotification("show-ingame", notification.token);
                        }
                    }
                }

                is Notification.SocialAccountNotification -> {
                    SupercellId.inviteToPlayRejected(notification.account);
                }

                is Notification.TextNotification -> {
                    SupercellId.sharedServices.notificationApi.acknowledgeNotification("pong", notification.text);
                }
            }
        }

        // Notifications that are not visible stop here after their side effects.
        if (notification !is VisibleNotification) {
            return;
        }

        if (this.ready) {
            // The handler re-queues the notification only for ImageLoadException, which
            // buildDisplayFlow throws when ready turned false during the wait; other failures are
            // not re-queued.
            a_2.g(buildDisplayFlow(activity, notification)) { exception: Exception ->
                if (exception is ImageLoadException) {
                    this.queue.add(notification);
                }
            };
        } else {
            this.queue.add(notification);
        }
    }

    /**
     * Sorting puts the earliest notBefore first, and one flow is started for the head only, so the
     * queue is walked one item at a time through the success and failure follow-ups. Does nothing
     * when the queue is empty or ready is false.
     */
    fun showNextQueued(activity: Activity) {
        if (this.queue.size > 1) {
            this.queue.sortWith(NotificationTimeComparator());
        }

        val peek = this.queue.peek();
        val ready = this.ready;

        if (peek != null && ready) {
            val flow = buildDisplayFlow(activity, peek);

            a_2.J(
                flow, ShowNextOnSuccess(peek, this, activity)
            )
            a_2.g(
                flow, ShowNextOnFailure(peek, this, activity)
            );

        }
    }

    companion object Static {
        @JvmStatic
        fun isForCurrentUser(notification: Notification): Boolean {
            // True when profileId and payloadType are each absent or equal to the configured game
            // account value; e.g. a null profileId with a matching payloadType passes, while a
            // different profileId fails.
            return (notification.profileId == null || notification.profileId == SupercellId.sharedServices.configuration.gameAccountPid) &&
                    (notification.payloadType == null || (notification.payloadType == SupercellId.sharedServices.configuration.gameAccountPt));
        }
    }


    fun dismissDialog() {
        // Only queue is cleared; pendingKeys, friendIds and shopItemIds are kept, so notifications
        // seen before are still treated as duplicates.
        this.queue.clear();
        this.dialogRef?.get()?.dismiss();
    }

    /**
     * Returns a job that waits until notBefore, re-runs the visibility checks at that moment and,
     * when they pass, prepares the notification according to its type before ShowErrorDialogAction
     * is attached with this queue and the weak activity reference.
     */
    fun buildDisplayFlow(
        activity: Activity,
        notification: VisibleNotification
    ): JobHandle<Unit> {
        // Held weakly so a long wait does not keep a finished activity alive.
        val activityRef = WeakReference(activity)

        if (!isForCurrentUser(notification)) {
            return CommonUtils.createHolder(Unit);
        }

        // Example: notBefore 5,000 ms from now gives delayMillis 5000 and a_2.z(5000); a notBefore
        // at or before now gives 0 or less and CommonUtils.createHolder(Unit) instead.
        val delayMillis = notification.notBefore.time - Date().time
        val waitForStart: JobHandle<Unit> =
            if (delayMillis > 0L) a_2.z(delayMillis) else CommonUtils.createHolder(Unit)

        // Decides, once the notification is due, whether it may be shown now.
        val checkVisibility: (Unit) -> JobHandle<Boolean> = myself@{ _: Unit ->
            SupercellId.updateSharedServices()

            // Shared services were just refreshed and the wait may have outlasted the expiration,
            // so profile and expiry are checked again here.
            if (!isForCurrentUser(notification)) {
                return@myself CommonUtils.createHolder(false);
            }

            if (notification.expiration.before(Date())) {
                return@myself CommonUtils.createHolder(false);
            }

            // Only dismissible notifications are held back by an active mute; non-dismissible ones
            // still show.
            if (notification.isDismissible && this.muteUntil?.after(Date()) == true) {
                return@myself CommonUtils.createHolder(false);
            }

            // A notification not marked visible is suppressed whenever a MainActivity instance is
            // active, and continues when none is.
            if (!notification.isVisible) {
                val a = MainActivity.activeInstance
                if (a != null) {
                    return@myself CommonUtils.createHolder(false);
                }
            }

            // A null purchases gives a null application, which is rejected unless the configured
            // game is itself null.
            if (notification is PurchasesReceived && notification.purchases?.application != SupercellId.sharedServices.configuration.game) {
                return@myself CommonUtils.createHolder(false);
            }

            // A pending-request reminder is acknowledged as "already-connected" and suppressed
            // when the user is logged in or guest accounts are enabled.
            if (notification is FriendRequestsPending && (SupercellId.sharedServices.isLoggedIn() || SupercellId.sharedServices.configuration.guestAccountEnabled)) {
                SupercellId.sharedServices.notificationApi.acknowledgeNotification("already-connected", notification.title);
                return@myself CommonUtils.createHolder(false);
            }

            // The result for AddIngameFriends comes from the friends list passed through
            // NonIngameFriendCheck, with AlwaysFalseExceptionHandler attached.
            if (notification is AddIngameFriends) {
                return@myself a_2.w(
                    a_2.P(
                        SupercellId.sharedServices.friendsManager.getFriends(),
                        NonIngameFriendCheck
                    ), AlwaysFalseExceptionHandler
                );
            }

            if (notification is Promotion && !SupercellId.isPersonalisedOffersEnabled()) {
                SupercellId.sharedServices.notificationApi.acknowledgeNotification("not-allowed", notification.token);
                return@myself CommonUtils.createHolder(false);
            }

            CommonUtils.createHolder(true)
        }

        return a_2.P(
            AppScopes.global.async(CoroutineContexts.main) {
                // The visibility check runs on the main dispatcher only after the wait job
                // completes, and its Boolean decides whether the notification is prepared.
                checkVisibility(waitForStart.await()).await()
            },
            fun(result: Any?) {
                if (result as Boolean) {
                    // A false result ends the flow without preparing anything; ready is tested
                    // only after the wait, so a queue that stopped being ready meanwhile raises
                    // ImageLoadException, which both callers treat as try again later.
                    if (!this.ready) throw ImageLoadException();

                    val a = when (notification) {
                        is Promotion -> {
                            val notificationJSON = ImageLoader.loadBitmapWith(
                                notification.dataJsonUrl,
                                true,
                                JsonStreamParser(notification.dataJsonUrl)
                            );

                            a_2.f(
                                notificationJSON,
                                ExceptionLogger
                            );

                            a_2.N(
                                notificationJSON,
                                BannerJsonMapper(notification)
                            );
                        }

                        is PurchasesReceived -> {
                            SupercellId.preload();

                            // Each image URL present in purchases starts a load; missing URLs add
                            // nothing, so a purchase without images yields an empty list.
                            val images: List<JobHandle<*>> = listOfNotNull(
                                notification.purchases?.imageUrl?.let { imageUrl ->
                                    ImageLoader.loadBitmap(
                                        imageUrl
                                    )
                                }?.let { image ->
                                    a_2.w(
                                        image,
                                        DiscardExceptionHandler
                                    )
                                },

                                notification.purchases?.backgroundImageUrl?.let { backgroundImageUrl ->
                                    ImageLoader.loadBitmap(
                                        backgroundImageUrl
                                    )
                                }?.let { image ->
                                    a_2.w(
                                        image,
                                        DiscardExceptionHandler2
                                    )
                                },

                                notification.purchases?.logoImageUrl?.let { logoImageUrl ->
                                    ImageLoader.loadBitmap(
                                        logoImageUrl
                                    )
                                }?.let { image ->
                                    a_2.w(
                                        image,
                                        IgnoreExceptionHandler
                                    )
                                },
                            )

                            val loading = AppScopes.global.async {
                                // Awaits every image in list order; an empty list completes at
                                // once.
                                images.forEach { it.await() }
                            }

                            // Waits at most two seconds for the images before showing the notification.
                            a_2.M(
                                AppScopes.global.async(CoroutineContexts.io) {
                                    // On timeout withTimeoutOrNull returns null instead of
                                    // throwing.
                                    withTimeoutOrNull(2000L) { loading.await() }
                                }, ConstantResultFunction(
                                    notification
                                )
                            )
                        }

                        else -> {
                            // Other types load no assets, so the notification itself is wrapped as
                            // the prepared result.
                            SupercellId.preload();

                            CommonUtils.createHolder(notification);
                        }
                    }

                    a_2.J(
                        a,
                        ShowErrorDialogAction(this, activityRef)
                    )
                }
            })
    }
}

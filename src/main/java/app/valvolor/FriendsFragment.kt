/*
 * Shows the user's friends and sent invites in a RecyclerView, fed by the shared friends and
 * presence stores. While the view exists, the fragment listens to both stores. Each friends update
 * goes through applyState, which sorts friends and invites into sections and passes the flat list
 * to showFriends; that method switches between spinner and list and submits the rows to
 * FriendsAdapter. Presence updates replace the status map, notify the adapter and re-run
 * applyState so the ordering follows who is online. The adapter binds add-friends, error and
 * friend rows, picking each friend's most recently active online game and loading its icon
 * asynchronously.
 */
package app.valvolor

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.flattenDividers
import androidx.savedstate.roundBottomCorners
import androidx.savedstate.roundTopCorners
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.play.core.assetpacks.CardRows
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.ui.util.Either
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import app.ui.util.ListItemTop
import app.ui.util.RemoteConfigKey
import app.ui.util.afterLaidOut
import app.ui.util.originalPaddingTop
import dialogs.TabAwareFragment
import io.sentry.android.ndk.a_2
import app.id.model.AppId
import app.id.model.Friends
import app.id.model.IdPresenceStatus
import app.sound.SoundPlayer
import app.asset.textViewCallbacks
import assets.AssetLoader
import display.formatScid
import app.asset.loadProfileImage
import app.asset.setTextKey
import java.lang.ref.WeakReference
import java.util.Observable
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max

class FriendsFragment : TabAwareFragment() {
    /**
     * Non-null only between onResume and onPause, and only when polling is enabled.
     */
    private var refreshTimer: Timer? = null
    /**
     * Per account, the presence of each app; replaced wholesale by presenceListener, with an empty
     * map standing in for a null update.
     */
    private var friendsStatuses: Map<IdSocialAccount, Map<AppId, IdPresenceStatus>> = emptyMap()

    /**
     * Last list shown, kept across view recreation; null means still loading, so showFriends shows
     * the progress bar.
     */
    private var friends: List<ListItem>? = null
    /**
     * Stored once so that removeListener gets the same object that addListener registered; a fresh
     * ::applyState reference would be a different instance.
     */
    private val stateListener: (Either<Friends, NormalizedError>?) -> Unit = ::applyState

    /**
     * Re-running applyState after the map changes lets the friends list be re-sorted with the new
     * online statuses, not just redrawn.
     */
    private val presenceListener: (Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>?) -> Unit = {
        friendsStatuses = it ?: emptyMap()
        view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter.run {
            (this as? FriendsAdapter)?.notifyItemsChanged()
        }
        applyState(SupercellId.sharedServices.friendsStore.value)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_profile_friends, container, false)

        v.findViewById<RecyclerView>(R.id.friendsList).run {
            // Runs on every view creation, adding the vertical list padding on top of whatever
            // originalPaddingTop already holds.
            originalPaddingTop += this@FriendsFragment.resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
        }

        return v
    }

    override fun onDestroyView() {
        // Paired with the addListener calls in onViewCreated, so store updates stop reaching a
        // destroyed view.
        SupercellId.sharedServices.friendsStore.removeListener(stateListener)
        SupercellId.sharedServices.presenceStore.removeListener(presenceListener)

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Cancelling stops further polling ticks; a new timer is created on the next onResume.
        refreshTimer?.cancel()
        refreshTimer = null
    }

    override fun onResume() {
        super.onResume()

        // A missing config value is treated like 0, which disables polling.
        var refreshRate = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.FRIENDS_REFRESH_RATE) ?: 0L
        if (refreshRate == 0L) {
            // Remote configuration returned 0 => do not poll friends list.
            return
        }
        // Do not allow short polling frequencies.
        refreshRate = max(refreshRate, 1000L * 5)

        // Polling only runs when web-socket presence is off. A requested 2000 ms is raised to 5000
        // ms, while 30000 ms is kept as is.
        if (!SupercellId.sharedServices.settings.webSocketPresenceEnable) {
            // Non-daemon timer at a fixed rate; the first tick comes one full period after resume,
            // not immediately.
            refreshTimer = Timer("profileRefresh", false).also { timer ->
                timer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        // Runs on the timer thread; results come back through stateListener.
                        SupercellId.sharedServices.friendsStore.getFriends()
                    }
                }, refreshRate, refreshRate)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restores the cached list's visibility state; the adapter is not attached yet, so nothing
        // is submitted here.
        showFriends(friends)

        view.findViewById<RecyclerView>(R.id.friendsList).run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManagerWrapper()
            // Seeded with the cached rows so a recreated view shows the previous list before the
            // next fetch completes.
            adapter = FriendsAdapter(view.context, this@FriendsFragment, friends ?: emptyList())
        }

        SupercellId.sharedServices.run {
            friendsStore.addListener(stateListener)
            presenceStore.addListener(presenceListener)
            // Requests a fresh list after both listeners are registered, so its result is
            // delivered to this view.
            friendsStore.getFriends()
        }
    }

    private fun showFriends(newFriends: List<ListItem>?) {
        // Cached before the view lookups, so the value survives even when no view exists.
        friends = newFriends

        if (friends == null) {
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        // Skipped silently when there is no view or the adapter is not yet a FriendsAdapter.
        view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter.run {
            (this as? FriendsAdapter)?.submitData(newFriends)
        }
    }

    /**
     * Left builds friend and invite sections, Right shows a single retry row, and null means
     * loading.
     */
    private fun applyState(friendsEither: Either<Friends, NormalizedError>?) {
        when (friendsEither) {
            is Either.Left -> {
                val friendsPair = friendsEither.value

                // Snapshot of the field, used for the whole sort even if presence changes
                // mid-call.
                val friendsStatuses = friendsStatuses

                // sortedWith is stable, so the last comparator is the primary key and earlier ones
                // only break ties. Ready-first ordering wins, then collator order, then
                // NameComparator.
                val friendsListItems =
                    friendsPair.friends
                        .map { FriendRow(it) }
                        .sortedWith(NameComparator)
                        .sortedWith(CollatorNameComparator(SupercellId.sharedServices.settings.collator))
                        .sortedWith(ReadyFirstComparator(friendsStatuses))

                // LocaleNameComparator is the primary key here; GameNameComparator only orders
                // rows that the collator ranks equal.
                val pendingListItems =
                    friendsPair.sentInvites
                        .map { FriendRow(it) }
                        .sortedWith(GameNameComparator)
                        .sortedWith(LocaleNameComparator(SupercellId.sharedServices.settings.collator))

                // With no friends, the first section is the add-friends row alone; an empty invite
                // list is dropped by the filter, so the pending header only appears when invites
                // exist.
                val friendsSections =
                    listOfNotNull(
                        if (friendsListItems.isEmpty()) {
                            listOf(FriendAddRow)
                        } else {
                            friendsListItems
                        },
                        pendingListItems
                    ).filter {
                        it.isNotEmpty()
                    }.map {
                        it
                            .withIndex()
                            .flatMap {
                                // Inserts GameListDefaults.DEFAULT between consecutive rows, so
                                // [a, b, c] becomes [a, DEFAULT, b, DEFAULT, c].
                                when (it.index) {
                                    0 -> listOf(it.value)
                                    else -> listOf(GameListDefaults.DEFAULT, it.value)
                                }
                            }
                    }

                // join the sections with a header between them
                showFriends(friendsSections.flattenDividers(PendingHeaderItem))
            }

            is Either.Right -> {
                // Replaces the whole list with one error row whose retry button re-requests
                // friends.
                showFriends(
                    listOf(
                        ErrorRow(friendsEither.value)
                    )
                )
            }

            else -> {
                // Covers the store's null value, showing the progress bar instead of the list.
                showFriends(null)
            }
        }
    }

    /**
     * Binds rows for FriendsFragment and reads its friendsStatuses and imageLoader during binding.
     */
    class FriendsAdapter(context: Context, fragment: FriendsFragment, items: List<ListItem>) : FragmentRowAdapter<FriendsFragment>(fragment, items) {

        /**
         * Held weakly so the adapter does not keep the context alive.
         */
        internal val contextRef = WeakReference(context)

        /**
         * Only BitmapDrawable results reach the callback; any other drawable type is dropped
         * without calling it.
         */
        private val imageLoader = AssetLoader { key, callback ->
            SupercellId.sharedServices.assetLoader.loadAsset(key, GameIconCallback(this) { (it as? BitmapDrawable)?.let(callback) })
        }

        override fun onBindItem(holder: ItemAdapter.ViewHolder?, layoutPosition: Int, item: ListItem) {
            // Throws if a null holder is ever passed.
            holder!!
            val containerView = holder.containerView

            when (item) {
                FriendAddRow -> {
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.addFriendsButton).setOnClickListener {
                        a_2.l(fragment)?.apply {
                            pushEntry(
                                InviteFriendsFragment.BackStackEntry(),
                                null
                            )
                        }
                    }

                    a_2.J(SupercellId.sharedServices.friendsStore.getFriends()) { nrFriends: Friends ->
                        val illustrationImageView = containerView.findViewById<ImageView>(R.id.addFriendsIllustration)
                        // Exactly one of illustration and spacer is visible: the illustration when
                        // there are no sent invites, otherwise the spacer.
                        illustrationImageView.visibility = if (nrFriends.sentInvites.isEmpty()) View.VISIBLE else View.GONE
                        val illustrationSpace = containerView.findViewById<Space>(R.id.addFriendsSpace)
                        illustrationSpace.visibility = if (nrFriends.sentInvites.isEmpty()) View.GONE else View.VISIBLE
                    }
                }

                is ErrorRow -> {
                    // One shared listener instance serves every error row.
                    containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener(RefreshOnClickListener)
                }

                is FriendRow -> {
                    // Position 0, or a row right after a ListItemTop, gets no start padding; any
                    // other row gets list_padding_horizontal.
                    val paddingStart = if ((layoutPosition > 0) && items[layoutPosition - 1] !is ListItemTop) {
                        containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    } else {
                        0
                    }

                    // Only the last item in the list gets zero end padding.
                    val paddingEnd = when (layoutPosition != items.size - 1) {
                        true -> containerView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                        else -> 0
                    }

                    CardRows.d(
                        containerView.findViewById<LinearLayout>(R.id.friendContainer),
                        items.roundTopCorners(layoutPosition),
                        items.roundBottomCorners(layoutPosition),
                        paddingStart,
                        paddingEnd
                    )

                    val imageView = containerView.findViewById<ShapeableImageView>(R.id.friendImageView)
                    imageView.loadProfileImage(item.friend.image)

                    containerView.findViewById<TextView>(R.id.friendNameLabel).run {
                        // Fallback chain, for example: no name but a scid gives the formatted
                        // scid, and with neither the app account is shown.
                        text = item.friend.name ?: item.friend.account.scid?.let(::formatScid) ?: item.friend.account.appAccount?.account
                        // Gray text marks that a fallback identifier is shown instead of a real
                        // name.
                        setTextColor(
                            context.getColor(
                                when (item.friend.name) {
                                    null -> R.color.gray40
                                    else -> R.color.black
                                }
                            )
                        )
                    }

                    when (item.friend.relationship) {
                        // Any relationship other than Friends, such as a pending invite, shows the
                        // pending label and hides the game name and online dot.
                        !is IdRelationshipStatus.Acquaintance.Friends -> {
                            containerView.findViewById<TextView>(R.id.friendStatusLabel).run {
                                setTextKey("account_friend_status_pending", null)
                                setTextColor(containerView.context.getColor(R.color.gray60))
                            }

                            containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).run {
                                visibility = View.GONE
                            }

                            containerView.findViewById<ImageView>(R.id.onlineStatusIndicator).run {
                                visibility = View.GONE
                            }
                        }

                        else -> {
                            // Stored on the holder so it can be invoked again later; it reads
                            // fragment.friendsStatuses at call time, not at bind time.
                            holder.updateListener = { _: Observable?, _: Any? ->
                                val status =
                                    fragment.friendsStatuses[item.friend.account]
                                        ?.entries?.let { statuses ->
                                            statuses
                                                .filter { (_, status) ->
                                                    status.isOnline
                                                }
                                                .maxByOrNull { (_, status) ->
                                                status.activity!!.timestamp
                                            }
                                        }

                                when (status) {
                                    null -> {
                                        containerView.findViewById<TextView>(R.id.friendStatusLabel).run {
                                            setTextKey("account_friend_status_offline", null)
                                            setTextColor(containerView.context.getColor(R.color.gray60))
                                        }

                                        containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).run {
                                            visibility = View.GONE
                                        }

                                        containerView.findViewById<ImageView>(R.id.onlineStatusIndicator).run {
                                            visibility = View.GONE
                                        }
                                    }

                                    else -> {
                                        // From entries like {A online at 100, B online at 200, C
                                        // offline}, B wins as the latest online activity; an
                                        // online status without activity throws at the !! above.
                                        val appId = status.key
                                        val gameName = appId.game

                                        // Clears any pending text-key callback and old text on the
                                        // status label before the async icon load, so a previous
                                        // status cannot reappear; the holder is held only weakly
                                        // while the load runs.
                                        val imageViewRef =
                                            WeakReference(
                                                holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).let { statusLabel ->
                                                    textViewCallbacks.remove(statusLabel)
                                                    statusLabel.text = null
                                                    holder
                                                }
                                            )

                                        fragment.apply {
                                            // Requests the "AppIcon_<game>.png" asset;
                                            // GameStatusLoader receives the game, the weak holder
                                            // reference and the bound item.
                                            imageLoader.load(
                                                "AppIcon_$gameName.png",
                                                GameStatusLoader(gameName, imageViewRef, item)
                                            )
                                        }

                                        containerView.findViewById<TextView>(R.id.friendStatusLabel).run {
                                            setTextColor(containerView.context.getColor(R.color.black))
                                        }

                                        containerView.findViewById<TextView>(R.id.friendPlayingNameLabel).run {
                                            text = status.value.username?.value
                                            visibility = if (status.value.username?.value != null) View.VISIBLE else View.GONE
                                        }

                                        containerView.findViewById<ImageView>(R.id.onlineStatusIndicator).run {
                                            visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }.also {
                                // Invoked once right away so the row shows its status at bind
                                // time.
                                it(null, null)
                            }
                        }
                    }

                    // The default click sound is turned off because the click handler plays
                    // BUTTON_01 itself.
                    containerView.setSoundEffectsEnabled(false)
                    containerView.setOnClickListener {
                        a_2.l(fragment)?.apply {
                            pushEntry(
                                PublicProfileFragment.BackStackEntry(
                                    null,
                                    item.friend.account,
                                    item.friend.name,
                                    item.friend.image,
                                    item.friend.relationship,
                                    item.friend.blockIncomingFriendRequests,
                                    null
                                ),
                                null
                            )
                        }
                        // Plays after the profile entry is pushed, and also when that push is
                        // skipped.
                        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
                    }
                }
            }
        }

        /**
         * Only holders whose layout has both the indicator and the profile image get the alignment
         * hook, which runs once the row is laid out.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemAdapter.ViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // check that the view is inflated properly and then align the status indicator once laid out
            if ((holder.containerView.findViewById<ImageView>(R.id.onlineStatusIndicator) != null) &&
                (holder.containerView.findViewById<ShapeableImageView>(R.id.friendImageView) != null)
            ) {
                holder.containerView.afterLaidOut(IndicatorAlignmentLambda(holder))
            }

            return holder
        }

        /**
         * Retry only re-requests friends; the new state reaches the list through stateListener.
         */
        object RefreshOnClickListener : View.OnClickListener {
            override fun onClick(view: View) {
                SupercellId.sharedServices.friendsStore.getFriends()
            }
        }
    }
}

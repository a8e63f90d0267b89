/*
 * Shows a friends messages page that lists pending friend requests and received donations, each
 * with confirm and decline buttons, or else a single error row or empty-state row. Two observers
 * are subscribed in onViewCreated. Each turns one shared service's emission into an Either of rows
 * or an error, stores it in a field, and calls rebuildMessageList. That method waits until both
 * fields are set, merges them with section headers and dividers, and passes the result to
 * showMessages. showMessages switches between the list and the progress bar and submits the rows
 * to the nested adapter, whose bindings call back into the fragment's accept and decline methods.
 * Views are looked up through an id cache that is cleared on tab deselection and when the view is
 * destroyed.
 */
package app.social

import androidx.savedstate.roundBottomCorners
import androidx.savedstate.roundTopCorners
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.play.core.assetpacks.CardRows
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton
import analytics.Analytics as AnalyticsHelper
import app.asset.loadProfileImage
import app.asset.setTextKey
import app.asset.setTimeAgo
import app.id.model.Friends
import app.id.model.ShopItemStatus
import app.ui.util.ErrorRow
import app.ui.util.Either
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import app.ui.util.MessageRow
import app.ui.util.SectionHeaderRow
import app.ui.util.ViewExtensions
import app.profile2.ShopData
import dialogs.ConfirmationDialog
import dialogs.TabAwareFragment
import display.formatScid
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

class FriendMessagesFragment : TabAwareFragment() {

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    /**
     * The cache holds View references, so it is emptied here. onDestroyView also calls this, which
     * stops lookups from returning views of a destroyed hierarchy.
     */
    override fun onTabDeselected() {
        viewCache?.clear()
    }

    /**
     * Maps a view id to the view found under this fragment's root. It is created lazily by
     * findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * The parent fragment's toolbar and the listener added to it are kept so onDestroyView can
     * detach that exact listener.
     */
    private var toolbarContainer: View? = null
    private var toolbarLayoutListener: View.OnLayoutChangeListener? = null
    /**
     * Returns null while the fragment has no view, so callers that run before onCreateView or
     * after destruction do nothing. A lookup that finds nothing stores null, which reads back as a
     * miss, so the next call searches the hierarchy again.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        var view: View? = viewCache?.get(id)
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    /**
     * Called from a friend-request row's confirm button. The request is identified by the account
     * of the row's friend.
     */
    internal fun acceptFriendRequest(row: FriendRequestRow) {
        io.sentry.android.ndk.a_2.h(SupercellId.sharedServices.friendRequests.acceptRequest(row.friend.account), this, ActivityErrorHandlerA)
    }

    internal fun declineFriendRequest(row: FriendRequestRow) {
        io.sentry.android.ndk.a_2.h(SupercellId.sharedServices.friendRequests.rejectRequest(row.friend.account), this, ActivityErrorHandlerB)
    }

    /**
     * Called from a donation row's confirm button with the row's shop item.
     */
    internal fun confirmDonation(row: ReceivedDonationRow) {
        io.sentry.android.ndk.a_2.h(SupercellId.sharedServices.donationsObserver.acceptItem(row.shopItem), this, ActivityErrorHandlerC)
    }

    internal fun declineDonation(row: ReceivedDonationRow) {
        io.sentry.android.ndk.a_2.h(SupercellId.sharedServices.donationsObserver.rejectItem(row.shopItem), this, ActivityErrorHandlerD)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messages_friends_page, container, false)
    }

    /**
     * Holds the last rows given to showMessages. onViewCreated reuses them when the view is
     * rebuilt, so rows survive a view recreation.
     */
    private var messages: List<ListItem>? = null
    /**
     * A null list means still loading: the list is hidden and the progress bar shown. Before the
     * view exists, every lookup returns null, so only the field is updated. Rows are submitted
     * only when the RecyclerView already has a FriendMessagesAdapter.
     */
    fun showMessages(newMessages: List<ListItem>?) {
        messages = newMessages
        if (messages == null) {
            findCachedView(R.id.messagesList)?.visibility = View.INVISIBLE
            findCachedView(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            findCachedView(R.id.messagesList)?.visibility = View.VISIBLE
            findCachedView(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        (findCachedView(R.id.messagesList) as? RecyclerView)?.let { list ->
            (list.adapter as? FriendMessagesAdapter)?.submitData(messages)
        }
    }

    /**
     * Each of these is null until its observer has received a result. A Left holds the sorted rows
     * and a Right holds the error.
     */
    private var donations : Either<List<ListItem>, NormalizedError>? = null
    private var friendRequests : Either<List<ListItem>, NormalizedError>? = null

    private fun rebuildMessageList() {
        val fr = friendRequests
        val don = donations
        // Keep showing progress until both sources have delivered
        if (fr == null || don == null) {
            showMessages(null)
            return
        }
        // A friend-request error takes precedence over a donation error. Only one ErrorRow is
        // shown, even when both sources failed.
        val messages = when {
            fr is Either.Right -> listOf(ErrorRow(fr.value))
            don is Either.Right -> listOf(ErrorRow(don.value))
            else -> {
                // A header is prepended only to a non-empty list, so an empty source adds no rows
                // at all. Donations always come before friend requests.
                val donations = don.leftValue()?.let { if (it.isEmpty()) null else
                    listOf<ListItem>(SectionHeaderRow("account_messages_donations_header")) + it
                } ?: emptyList()
                val friendRequests = fr.leftValue()?.let { if (it.isEmpty()) null else
                    listOf<ListItem>(SectionHeaderRow("account_messages_friend_requests_header")) + it
                } ?: emptyList()

                // Example: donations [D1, D2] and requests [F1] give [header, D1, D2, header, F1].
                // The divider pass then yields [header, D1, divider, D2, header, F1]. D1 to D2 is
                // the only adjacent pair of the same class, and the two headers are never adjacent
                // because each follows a non-empty list.
                val items = ArrayList(donations + friendRequests)

                if (items.isNotEmpty()) {
                    val messages = ArrayList<ListItem>()

                    // A divider goes between consecutive rows of the same type
                    items.forEachIndexed { index, friendRequestRow ->
                        val itemList = if (index > 0) {
                            if (items[index - 1]::class.java == friendRequestRow::class.java) {
                                listOf(DonationMessageBinder.DEFAULT_HANDLER, friendRequestRow)
                            } else {
                                listOf(friendRequestRow)
                            }
                        } else {
                            listOf(friendRequestRow)
                        }
                        messages.addAll(itemList)
                    }
                    messages
                } else {
                    // Reached only when both sources succeeded with no rows.
                    listOf(MessageRow("account_messages_no_new_messages"))
                }
            }
        }

        showMessages(messages)
    }

    /**
     * A null input resets friendRequests to null, which puts the list back into progress. Only
     * received invites whose relationship is Acquaintance become rows; all others are dropped.
     */
    private val friendRequestsObserver: (Either<Friends, NormalizedError>?) -> Unit = {
        friendRequests = when (it) {
            is Either.Left -> {
                val requests = ArrayList<FriendRequestRow>()

                it.value.receivedInvites.forEach { friend ->
                    (friend.relationship as? IdRelationshipStatus.Acquaintance)?.let { requester ->
                        requests.add(FriendRequestRow(friend, requester))
                    }
                }

                // The rows are sorted with FriendRequestComparator before they are stored, so
                // rebuildMessageList receives them already ordered.
                Either.Left(requests.sortedWith(FriendRequestComparator()))
            }
            is Either.Right -> {
                Either.Right(it.value)
            }
            else -> {
                null
            }
        }
        rebuildMessageList()
    }

    /**
     * Passing null ShopData, or ShopData whose shopItems is null, resets donations to null, which
     * returns the page to the progress state. Successful items become ReceivedDonationRows sorted
     * with DonationDateComparator.
     */
    private val donationsObserver: (ShopData?) -> Unit = {
        donations = it?.let { data ->
            when (val purchases = data.shopItems) {
                is Either.Left -> {
                    val requests = ArrayList<ReceivedDonationRow>()

                    purchases.value.donationsReceived.forEach { item ->
                        requests.add(ReceivedDonationRow(item))
                    }

                    Either.Left(requests.sortedWith(DonationDateComparator()))
                }
                is Either.Right -> Either.Right(purchases.value)
                null -> null
            }
        }
        rebuildMessageList()
    }

    /**
     * The same stored function instances passed to subscribe are passed to unsubscribe here, which
     * is why the observers are vals rather than new lambdas. The toolbar listener is removed
     * because the toolbar belongs to the parent fragment and can outlive this view.
     */
    override fun onDestroyView() {
        SupercellId.sharedServices.donationsObserver.unsubscribe(donationsObserver)
        SupercellId.sharedServices.friendRequests.unsubscribe(friendRequestsObserver)
        toolbarLayoutListener?.let { toolbarContainer?.removeOnLayoutChangeListener(it) }
        toolbarLayoutListener = null
        toolbarContainer = null

        super.onDestroyView()
        // Runs after super.onDestroyView so the cache is emptied once this view is gone.
        onTabDeselected()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On tablets, the list follows height changes of the toolbar
        if (io.sentry.android.ndk.a_2.q(resources)) {
            val listPadding = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
            val toolbarView = (parentFragment as? MessagesFragment)?.findView(R.id.toolbar_container) as FrameLayout?
            val layoutListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                (findCachedView(R.id.messagesList) as? RecyclerView)?.apply {
                    // Example: a toolbar 120 px high with list_padding_vertical of 16 px gives a
                    // top padding of 136 px for the list.
                    val height = v.height + listPadding
                    // When the computed height already matches the list's top padding,
                    // nothing is reposted, which avoids repeating work on unrelated layout passes.
                    if (height == ViewExtensions.getTopPadding(this)) return@OnLayoutChangeListener

                    // Try to retain scroll position
                    post(object : Runnable {
                        override fun run() {
                            val savedState = layoutManager?.onSaveInstanceState()
                            ViewExtensions.setTopPadding(this@apply, height)
                            layoutManager?.onRestoreInstanceState(savedState)
                        }
                    })
                }
            }
            toolbarView?.addOnLayoutChangeListener(layoutListener)
            toolbarContainer = toolbarView
            toolbarLayoutListener = layoutListener
        }

        // This runs before the adapter is attached, so it only sets the list and progress
        // visibility. The adapter below is then built from the same stored rows.
        showMessages(messages)
        with(findCachedView(R.id.messagesList) as RecyclerView) { setHasFixedSize(true) }
        (findCachedView(R.id.messagesList) as RecyclerView).layoutManager = LinearLayoutManagerWrapper()
        (findCachedView(R.id.messagesList) as RecyclerView).adapter =
            FriendMessagesAdapter(
                this,
                messages ?: emptyList()
            )

        // Subscription happens only after the adapter exists, so the rebuild each observer
        // triggers can reach it. The refresh and getFriends calls then request fresh data for both
        // sources.
        SupercellId.sharedServices.donationsObserver.subscribe(donationsObserver)
        SupercellId.sharedServices.friendRequests.subscribe(friendRequestsObserver)
        SupercellId.sharedServices.donationsObserver.refresh()
        SupercellId.sharedServices.friendRequests.getFriends()
    }

    /**
     * Binds every row type onto the holder's container view. Buttons are re-enabled on each bind
     * because a recycled holder may still be disabled from an earlier click.
     */
    class FriendMessagesAdapter(fragment: FriendMessagesFragment, items: List<ListItem>) : FragmentRowAdapter<FriendMessagesFragment>(fragment, items) {
        override fun onBindItem(
            holder: ItemAdapter.ViewHolder?,
            position: Int,
            item: ListItem
        ) {
            val cntx = holder!!.containerView
            var horizontalPadding: Int

            when (item) {
                is FriendRequestRow -> {
                    // The first position gets 0 leading padding and the last position gets 0
                    // trailing padding. With 3 rows, position 0 gets (0, pad), position 1 gets
                    // (pad, pad) and position 2 gets (pad, 0). Both values are passed to
                    // CardRows.d together with the corner flags for this position.
                    horizontalPadding = if (position == 0) 0 else cntx.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    val horizontalPadding2 = if (position == items.size - 1) 0 else cntx.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    CardRows.d(
                        cntx.findViewById<ConstraintLayout>(R.id.messageContainer),
                        items.roundTopCorners(position),
                        items.roundBottomCorners(position),
                        horizontalPadding,
                        horizontalPadding2
                    )

                    cntx.findViewById<ShapeableImageView>(R.id.friendImageView).loadProfileImage(item.friend.image)

                    // Falls back from the friend's name to the formatted scid, then to the app
                    // account. The gray color marks that a fallback is being shown.
                    cntx.findViewById<TextView>(R.id.friendNameLabel).text =
                            item.friend.name ?: item.friend.account.scid?.let { key -> formatScid(key) }
                                ?: item.friend.account.appAccount?.account
                    cntx.findViewById<TextView>(R.id.friendNameLabel).setTextColor(cntx.context.getColor(if (
                            item.friend.name == null
                    ) R.color.gray40 else R.color.black))

                    cntx.findViewById<TextView>(R.id.friendRequestLabel).setTextKey(
                            "account_messages_friend_request",
                            null
                        )
                    cntx.findViewById<TextView>(R.id.requestStatusLabel).setTimeAgo(
                        item.relationship.date
                    )

                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                    // Only the tapped button is disabled, which blocks a second tap while the
                    // request is pending.
                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener {
                        (it as? Button)?.isEnabled = false
                        AnalyticsHelper.track(SupercellId.sharedServices.analytics, "Messages - Friends - Friend Request", "click")

                        fragment.acceptFriendRequest(item)
                    }

                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener {
                        (it as? Button)?.isEnabled = false
                        AnalyticsHelper.track(SupercellId.sharedServices.analytics, "Messages - Friends - Friend Request", "click")

                        fragment.declineFriendRequest(item)
                    }

                    // Tapping the card opens the friend's public profile with the row's
                    // relationship. This happens only when a_2.l(fragment) returns non-null.
                    cntx.findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener {
                        io.sentry.android.ndk.a_2.l(fragment)?.pushEntry(
                            PublicProfileFragment.BackStackEntry(
                                null,
                                item.friend.account,
                                item.friend.name,
                                item.friend.image,
                                item.relationship,
                                item.friend.blockIncomingFriendRequests,
                                null
                            ),
                            null
                        )
                    }

                }
                is ReceivedDonationRow -> {
                    horizontalPadding = if (position == 0) 0 else cntx.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    val horizontalPadding2 = if (position == items.size - 1) 0 else cntx.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    CardRows.d(
                        cntx.findViewById<ConstraintLayout>(R.id.messageContainer),
                        items.roundTopCorners(position),
                        items.roundBottomCorners(position),
                        horizontalPadding,
                        horizontalPadding2
                    )
                    // The image and name come from the item's status only when that status is
                    // DonationReceived. Otherwise both are null, and there is no further fallback
                    // for the name.
                    cntx.findViewById<ShapeableImageView>(R.id.friendImageView).loadProfileImage((item.shopItem.status as? ShopItemStatus.DonationReceived)?.image)
                    cntx.findViewById<TextView>(R.id.friendNameLabel).text = (item.shopItem.status as? ShopItemStatus.DonationReceived)?.name ?: (item.shopItem.status as? ShopItemStatus.DonationReceived)?.fromScid?.let { key ->
                        formatScid(key)
                    }
                    cntx.findViewById<TextView>(R.id.friendNameLabel).setTextColor(cntx.context.getColor(if ((item.shopItem.status as? ShopItemStatus.DonationReceived)?.name == null) R.color.gray40 else R.color.black))
                    cntx.findViewById<TextView>(R.id.friendRequestLabel).let { textView ->
                        run {
                            val shop = item.shopItem

                            DonationMessageBinder.bindDonationMessage(textView, shop, null)

                            // Requires at least one entry in applications, because first() throws
                            // on an empty list. Applications starting with x give "pass_x.png".
                            val imageAssetRef = "pass_" + shop.applications.first() + ".png"

                            // The callback holds the label only weakly, so a pending asset load
                            // does not keep a recycled or destroyed view alive.
                            val callback = DrawableLoadCallback(WeakReference(textView), shop)
                            SupercellId.sharedServices.assets.loadAsset(imageAssetRef, callback)
                        }
                    }

                    cntx.findViewById<TextView>(R.id.requestStatusLabel).setTimeAgo(
                        item.getDate()
                    )

                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true

                    // Both buttons are disabled so neither action can start while the other is in
                    // progress.
                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).setOnClickListener {
                        cntx.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = false
                        cntx.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = false
                        AnalyticsHelper.track(SupercellId.sharedServices.analytics, "Messages - Friends - Donation", "click")

                        fragment.confirmDonation(item)
                    }

                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).setOnClickListener {
                        cntx.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = false
                        cntx.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = false
                        AnalyticsHelper.track(SupercellId.sharedServices.analytics, "Messages - Friends - Donation", "click")

                        // Declining opens a confirmation dialog instead of declining at once.
                        // onOkClick performs the decline, while onConfirm re-enables both buttons
                        // so the row can be used again.
                        io.sentry.android.ndk.a_2.l(fragment)?.run {
                            ConfirmationDialog.Builder(
                                titleKey = "account_received_donation_confirm_decline_heading",
                                okButtonKey = "account_received_donation_confirm_decline_btn_confirm",
                                cancelButtonKey = "account_received_donation_confirm_decline_btn_cancel"
                            ).run {
                                subtitle = "account_received_donation_confirm_decline_description"
                                build()
                            }.apply {
                                onOkClick = {
                                    AnalyticsHelper.track(SupercellId.sharedServices.analytics, "Messages - Friends - Donation - Confirm Decline", "click")

                                    fragment.declineDonation(item)
                                }
                                onConfirm = {
                                    AnalyticsHelper.track(SupercellId.sharedServices.analytics, "Messages - Friends - Donation - Confirm Decline", "click")

                                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
                                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true
                                }
                            }.also { showDialog(it, "popupDialog") }
                        }
                    }

                    // The container shares an id with the friend-request layout. Clearing it here
                    // stops a reused holder from keeping a profile click listener set by an
                    // earlier binding.
                    cntx.findViewById<ConstraintLayout>(R.id.messageContainer).isEnabled = false
                    cntx.findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener(null)

                }

                is ErrorRow -> {
                    // The top margin is zeroed, and requestLayout makes the changed layout params
                    // take effect.
                    cntx.findViewById<LinearLayout>(R.id.errorContainer).apply {
                        val params = ViewExtensions.getMarginLayoutParams(this)
                        params?.topMargin = 0
                        requestLayout()
                    }

                    // Retry re-requests both sources. The observers then rebuild the list from the
                    // new results.
                    cntx.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        AnalyticsHelper.track(SupercellId.sharedServices.analytics, "Messages - Friends", "click")

                        SupercellId.sharedServices.donationsObserver.refresh()
                        SupercellId.sharedServices.friendRequests.getFriends()
                    }

                }

                is MessageRow -> {
                    cntx.findViewById<ImageView>(R.id.message_image).visibility = View.VISIBLE
                }
            }
        }
    }
}

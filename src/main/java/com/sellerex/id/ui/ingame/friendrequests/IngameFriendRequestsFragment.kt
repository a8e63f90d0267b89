package com.sellerex.id.ui.ingame.friendrequests

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.IngameListFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.asset.loadProfileImage
import app.asset.setTextKey
import app.asset.setTimeAgo
import app.id.model.Friends
import app.social.FriendRequestComparator
import app.social.FriendRequestRow
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import dialogs.BackCloseNavigationFragment
import dialogs.CollapsingHeadFragment
import dialogs.HeadFragment
import dialogs.HeaderFragment
import dialogs.LandscapeBackFragment
import dialogs.LandscapeCloseNavigationFragment
import dialogs.LightCloseNavigationFragment
import dialogs.NavigationFragment
import display.Density
import display.formatScid
import io.sentry.android.ndk.a_2
import kotlin.math.roundToInt

/**
 * The in-game friend-requests screen: the received requests of the session's friends manager, each
 * with accept and reject.
 */
class IngameFriendRequestsFragment : IngameListFragment() {

    /** The in-game head in portrait, with the same title and separator as the add-friends screen's. */
    open class IngameFriendRequestsHeadFragment : NavigationFragment() {
        open val titleKey = "account_messages_friend_requests_header"

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
                inflater.inflate(R.layout.fragment_ingame_add_friend_head, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            animatedViews = listOf<View>(view.findViewById(R.id.ingame_head_title_text_view), view.findViewById(R.id.ingame_head_separator))
            view.findViewById<TextView>(R.id.ingame_head_title_text_view).setTextKey(titleKey)
            super.onViewCreated(view, savedInstanceState)
        }
    }

    /** Laid out as the in-game add-friends screen. */
    open class BackStackEntry : BackStack.Entry() {
        override val isModal = true

        override val fragmentClass: Class<out CollapsingHeadFragment> = IngameFriendRequestsFragment::class.java

        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> =
                if (a_2.q(mainActivity.resources)) HeadFragment::class.java else IngameFriendRequestsHeadFragment::class.java

        override fun isVisibleOnBack(mainActivity: MainActivity) = false

        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> {
            // Something pushed above this entry gets a back button.
            val hasPushed = mainActivity.backStackEntries.last() != this
            return when {
                a_2.q(mainActivity.resources) && hasPushed -> LandscapeBackFragment::class.java
                a_2.q(mainActivity.resources) -> LandscapeCloseNavigationFragment::class.java
                hasPushed -> BackCloseNavigationFragment::class.java
                else -> LightCloseNavigationFragment::class.java
            }
        }

        override fun getBodyOffset(mainActivity: MainActivity, width: Int, height: Int, statusBarHeight: Int): Int =
                if (width >= (600 * Density.scale).roundToInt()) (width * 0.1f).roundToInt() else 0

        override fun getHeadOffset(mainActivity: MainActivity, width: Int, height: Int, statusBarHeight: Int): Int =
                HeaderFragment.landscapeInsetTop(width, height, statusBarHeight)

        override fun computeWidth(mainActivity: MainActivity, width: Int, height: Int, statusBarHeight: Int): Int =
                computeIngameWidth(width, height, statusBarHeight)

        override fun computeHeight(mainActivity: MainActivity, width: Int, height: Int, statusBarHeight: Int): Int =
                (68 * Density.scale).roundToInt() + height

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry()
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry?>(size)
            }

            /** The in-game panel width, as the in-game add-friends screen computes it. */
            fun computeIngameWidth(width: Int, maxHeadWidth: Int, headWidth: Int): Int =
                HeaderFragment.clampHeadHeight(width, maxHeadWidth, headWidth)
        }
    }

    override val screenName = "In-game - Friend Requests"

    /** Received requests from acquaintances become rows, newest first. */
    override fun toRows(friends: Friends): List<ListItem> = friends.receivedInvites
            .mapNotNull { friend -> (friend.relationship as? IdRelationshipStatus.Acquaintance)?.let { r -> FriendRequestRow(friend, r) } }
            .sortedWith(FriendRequestComparator())

    override fun createAdapter(items: List<ListItem>) = FriendRequestsAdapter(this, items)

    internal fun acceptFriendRequest(row: FriendRequestRow) {
        a_2.h(SupercellId.sharedServices.friendRequests.acceptRequest(row.friend.account), this, showError)
    }

    internal fun rejectFriendRequest(row: FriendRequestRow) {
        a_2.h(SupercellId.sharedServices.friendRequests.rejectRequest(row.friend.account), this, showError)
    }

    class FriendRequestsAdapter(fragment: IngameFriendRequestsFragment, items: List<ListItem>) :
            FragmentRowAdapter<IngameFriendRequestsFragment>(fragment, items) {
        override fun onBindItem(holder: ItemAdapter.ViewHolder?, position: Int, item: ListItem) {
            val view = holder!!.containerView
            when (item) {
                is FriendRequestRow -> {
                    view.findViewById<ShapeableImageView>(R.id.friendImageView).loadProfileImage(item.friend.image)
                    // A missing name falls back to the formatted account key, then the app account, in gray.
                    view.findViewById<TextView>(R.id.friendNameLabel).apply {
                        text = item.friend.name ?: item.friend.account.scid?.let(::formatScid) ?: item.friend.account.appAccount?.account
                        setTextColor(context.getColor(if (item.friend.name == null) R.color.gray40 else R.color.black))
                    }
                    view.findViewById<TextView>(R.id.friendRequestLabel).setTextKey("account_messages_friend_request", null)
                    view.findViewById<TextView>(R.id.requestStatusLabel).setTimeAgo(item.relationship.date)

                    val confirm = view.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton)
                    val decline = view.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton)
                    // A recycled holder may still be disabled from an earlier tap.
                    confirm.isEnabled = true
                    decline.isEnabled = true
                    confirm.setOnClickListener {
                        it.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("In-game - Friend Requests", "click")
                        fragment.acceptFriendRequest(item)
                    }
                    decline.setOnClickListener {
                        it.isEnabled = false
                        SupercellId.sharedServices.analytics.trackEvent("In-game - Friend Requests", "click")
                        fragment.rejectFriendRequest(item)
                    }
                    view.findViewById<View>(R.id.messageContainer).setOnClickListener {
                        a_2.l(fragment)?.pushEntry(PublicProfileFragment.BackStackEntry(null, item.friend.account, item.friend.name,
                                item.friend.image, item.relationship, item.friend.blockIncomingFriendRequests, null), null)
                    }
                }
                is ErrorRow -> view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    SupercellId.sharedServices.friendRequests.getFriends()
                }
            }
        }
    }
}

/*
 * Lists the session's friends as FriendRow items built by toRows, and FriendsAdapter binds each
 * one with its picture, a name and an invite button. Tapping the button disables it, logs an
 * analytics event and calls inviteToPlay. inviteToPlay reads the game's type and payload back from
 * the fragment's BackStackEntry and posts them with the friend's ids. BackStackEntry parcels those
 * two strings, and its CREATOR reads them back in the order writeToParcel writes them. An error
 * row's retry button asks for the friend list again.
 */
package com.sellerex.id.ui.ingame.invite

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.savedstate.backStackEntry
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.IngameListFragment
import com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.asset.loadProfileImage
import app.asset.setTextKey
import app.friends2.FriendRow
import app.id.model.Friends
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import dialogs.CollapsingHeadFragment
import dialogs.HeaderFragment
import display.formatScid
import io.sentry.android.ndk.a_2

/**
 * The in-game invite-to-play screen: the friends of the session's friends manager, each with a button
 * that invites that friend to play, carrying the game's invite type and payload.
 */
class IngameInviteToPlayFragment : IngameListFragment() {

    /** Presented like the in-game friend-requests screen, so it takes that screen's panel geometry. */
    open class BackStackEntry(val type: String, val payload: String) : IngameFriendRequestsFragment.BackStackEntry() {
        override val fragmentClass: Class<out CollapsingHeadFragment> = IngameInviteToPlayFragment::class.java

        /**
         * When the check on the activity's resources holds, the entry keeps the friend-requests
         * head; otherwise it uses InviteToPlayHeadFragment and its own title.
         */
        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> =
                if (a_2.q(mainActivity.resources)) super.getHeadClass(mainActivity) else InviteToPlayHeadFragment::class.java

        /**
         * Only type and payload are written, type first, because createFromParcel reads them back
         * in that order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(payload)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                // Both strings were written from non-null properties, so the `!!` throws only on a
                // parcel that this entry did not write.
                override fun createFromParcel(source: Parcel) = BackStackEntry(source.readString()!!, source.readString()!!)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry?>(size)
            }

            /** The head's landscape inset over the body, as the in-game add-friends screen takes it. */
            fun bodyMargin(size: Int, startInset: Int, endInset: Int): Int =
                HeaderFragment.landscapeInsetTop(size, startInset, endInset)
        }
    }

    /** The friend-requests head, titled for playing with friends. */
    class InviteToPlayHeadFragment : IngameFriendRequestsFragment.IngameFriendRequestsHeadFragment() {
        override val titleKey = "ingame_add_ingame_friends_notification_connect_heading"
    }

    override val screenName = "In-game - Invite To Play"

    /**
     * Each friend maps to exactly one row in the same order, so an empty friend list gives an
     * empty list of rows.
     */
    override fun toRows(friends: Friends): List<ListItem> = friends.friends
            .map { f -> FriendRow(f.account, f.name, f.image, f.relationship, f.mutualFriends, f.blockIncomingFriendRequests) }

    override fun createAdapter(items: List<ListItem>) = FriendsAdapter(this, items)

    /** Sends the invite to the server, which passes it on to the friend as an INVITE_TO_PLAY_RECEIVED notification. */
    internal fun inviteToPlay(row: FriendRow) {
        // The cast throws ClassCastException unless the fragment was opened through this screen's
        // BackStackEntry.
        val entry = backStackEntry as BackStackEntry
        val profileApi = SupercellId.sharedServices.profileApi
        // When the row has no app account, "appAccount" and "app" go into the map as null, and
        // only "scid" identifies the friend.
        a_2.h(a_2.M(profileApi.post("friends.inviteToPlay", mapOf("scid" to row.account.scid, "appAccount" to row.account.appAccount?.account,
                "app" to row.account.appAccount?.app?.toKey(), "type" to entry.type, "payload" to entry.payload)), profileApi::handleResponseData), this, showError)
    }

    class FriendsAdapter(fragment: IngameInviteToPlayFragment, items: List<ListItem>) :
            FragmentRowAdapter<IngameInviteToPlayFragment>(fragment, items) {
        override fun onBindItem(holder: ItemAdapter.ViewHolder?, position: Int, item: ListItem) {
            // The `!!` means the holder must not be null, or it throws NullPointerException.
            val view = holder!!.containerView
            when (item) {
                is FriendRow -> {
                    view.findViewById<ShapeableImageView>(R.id.friendImageView).loadProfileImage(item.image)
                    view.findViewById<TextView>(R.id.friendNameLabel).apply {
                        // The label falls back from the name, to the formatted scid, to the app
                        // account id; for example, a friend with no name but with an scid shows
                        // the formatted scid.
                        text = item.name ?: item.account.scid?.let(::formatScid) ?: item.account.appAccount?.account
                        // Gray marks a friend shown without a name, whatever the fallback turned
                        // out to be.
                        setTextColor(context.getColor(if (item.name == null) R.color.gray40 else R.color.black))
                    }
                    view.findViewById<Button>(R.id.addButton).apply {
                        setTextKey("account_ingame_invite_to_play_btn", null)
                        // A recycled holder may still be disabled from an earlier tap.
                        isEnabled = true
                        setOnClickListener {
                            // The button stays disabled after a tap, so one row can't send a
                            // second invite until the row is bound again.
                            it.isEnabled = false
                            SupercellId.sharedServices.analytics.trackEvent("In-game - Invite To Play", "click")
                            fragment.inviteToPlay(item)
                        }
                    }
                }
                is ErrorRow -> view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    // The retry only asks the friend-requests service for the friends again and
                    // does not touch this row.
                    SupercellId.sharedServices.friendRequests.getFriends()
                }
            }
        }
    }
}

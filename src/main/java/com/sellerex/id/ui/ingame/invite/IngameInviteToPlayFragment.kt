package com.sellerex.id.ui.ingame.invite

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.e0_2
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.backStackEntry
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.asset.loadProfileImage
import app.asset.setTextKey
import app.friends2.FriendRow
import app.id.model.Friends
import app.ui.util.Either
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import app.ui.util.MessageRow
import dialogs.CollapsingHeadFragment
import dialogs.HeaderFragment
import display.formatScid
import io.sentry.android.ndk.a_2

/**
 * The in-game invite-to-play screen: the friends of the session's friends manager, each with a button
 * that invites that friend to play, carrying the game's invite type and payload.
 */
class IngameInviteToPlayFragment : CollapsingHeadFragment() {

    /** Presented like the in-game friend-requests screen, so it takes that screen's panel geometry. */
    open class BackStackEntry(val type: String, val payload: String) : IngameFriendRequestsFragment.BackStackEntry() {
        override val fragmentClass: Class<out CollapsingHeadFragment> = IngameInviteToPlayFragment::class.java

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(payload)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry(source.readString()!!, source.readString()!!)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry?>(size)
            }

            /** The head's landscape inset over the body, as the in-game add-friends screen takes it. */
            fun bodyMargin(size: Int, startInset: Int, endInset: Int): Int =
                HeaderFragment.landscapeInsetTop(size, startInset, endInset)
        }
    }

    private fun list() = view?.findViewById<RecyclerView>(R.id.messagesList)

    override fun getRecyclerView(): RecyclerView? = list()

    /** Null while loading: the progress bar shows in place of the list. */
    private var rows: List<ListItem>? = null

    private fun showRows(newRows: List<ListItem>?) {
        rows = newRows
        list()?.visibility = if (newRows == null) View.INVISIBLE else View.VISIBLE
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (newRows == null) View.VISIBLE else View.INVISIBLE
        (list()?.adapter as? FriendsAdapter)?.submitData(newRows)
    }

    private val friendsObserver: (Either<Friends, NormalizedError>?) -> Unit = {
        showRows(when (it) {
            is Either.Left -> it.value.friends
                    .map { f -> FriendRow(f.account, f.name, f.image, f.relationship, f.mutualFriends, f.blockIncomingFriendRequests) }
                    .ifEmpty { listOf(MessageRow("account_messages_no_new_messages")) }
            is Either.Right -> listOf(ErrorRow(it.value))
            else -> null
        })
    }

    /** Sends the invite to the server, which passes it on to the friend as an INVITE_TO_PLAY_RECEIVED notification. */
    internal fun inviteToPlay(row: FriendRow) {
        val entry = backStackEntry as BackStackEntry
        val profileApi = SupercellId.sharedServices.profileApi
        a_2.h(a_2.M(profileApi.post("friends.inviteToPlay", e0_2.c("scid" to row.account.scid, "appAccount" to row.account.appAccount?.account,
                "app" to row.account.appAccount?.app?.toKey(), "type" to entry.type, "payload" to entry.payload)), profileApi::handleResponseData), this, showError)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_messages_friends_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list()?.layoutManager = LinearLayoutManagerWrapper()
        list()?.adapter = FriendsAdapter(this, rows ?: emptyList())
        showRows(rows)
        SupercellId.sharedServices.friendRequests.subscribe(friendsObserver)
        SupercellId.sharedServices.friendRequests.getFriends()
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.friendRequests.unsubscribe(friendsObserver)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        SupercellId.sharedServices.analytics.trackScreenView("In-game - Invite To Play")
    }

    class FriendsAdapter(fragment: IngameInviteToPlayFragment, items: List<ListItem>) :
            FragmentRowAdapter<IngameInviteToPlayFragment>(fragment, items) {
        override fun onBindItem(holder: ItemAdapter.ViewHolder?, position: Int, item: ListItem) {
            val view = holder!!.containerView
            when (item) {
                is FriendRow -> {
                    view.findViewById<ShapeableImageView>(R.id.friendImageView).loadProfileImage(item.image)
                    view.findViewById<TextView>(R.id.friendNameLabel).apply {
                        text = item.name ?: item.account.scid?.let(::formatScid) ?: item.account.appAccount?.account
                        setTextColor(context.getColor(if (item.name == null) R.color.gray40 else R.color.black))
                    }
                    view.findViewById<Button>(R.id.addButton).apply {
                        setTextKey("account_ingame_invite_to_play_btn", null)
                        // A recycled holder may still be disabled from an earlier tap.
                        isEnabled = true
                        setOnClickListener {
                            it.isEnabled = false
                            SupercellId.sharedServices.analytics.trackEvent("In-game - Invite To Play", "click")
                            fragment.inviteToPlay(item)
                        }
                    }
                }
                is ErrorRow -> view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    SupercellId.sharedServices.friendRequests.getFriends()
                }
            }
        }
    }

    private val showError = { fragment: IngameInviteToPlayFragment, e: Exception -> a_2.l(fragment)?.showError(e, null); Unit }
}

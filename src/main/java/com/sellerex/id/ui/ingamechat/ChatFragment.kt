/*
 * Shows one chat feed as a modal screen: a list of messages with sender avatars, plus a text field
 * and a send button. subscribeToFeed passes fetched messages to messagesUpdateListener. The
 * listener turns them into rows (message rows with dividers, an empty-state row or an error row),
 * switches between the list and the progress bar, and submits the rows to MessagesAdapter.
 * subscribeToFeed also stores, in refreshJob, a handle whose callback calls it again;
 * onDestroyView cancels that handle. The feed id comes from BackStackEntry and is set in
 * onViewCreated before the first subscription. A flag shared by BottomScrollListener and
 * NewMessageScrollObserver keeps the list pinned to the newest message only while the user is
 * already at the bottom.
 */
package com.sellerex.id.ui.ingamechat

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.backStackEntry
import androidx.savedstate.roundBottomCorners
import androidx.savedstate.roundTopCorners
import com.android.billingclient.api.LandscapeLayoutCheck
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.play.core.assetpacks.CardRows
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.ProgressBar
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.id.model.ChatMessages
import app.ui.util.Either
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import app.ui.util.MessageRow
import app.ui.util.RemoteConfigKey
import app.ui.util.ViewExtensions
import chat.ChatMessageRow
import chat.ChatRowDefaults
import dialogs.CollapsingHeadFragment
import dialogs.LandscapeCloseNavigationFragment
import dialogs.LightCloseNavigationFragment
import dialogs.NavigationFragment
import dialogs.NoneHeaderFragment
import tasks.ApiCall
import io.sentry.android.ndk.a_2
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import analytics.Analytics
import display.Density
import app.asset.loadProfileImage
class ChatFragment : CollapsingHeadFragment() {

    /**
     * Binds the rows built by messagesUpdateListener: chat message rows get avatar, name, text and
     * neighbour-dependent styling, and error rows get a retry button.
     */
    class MessagesAdapter(
        fragment: ChatFragment
    ) : FragmentRowAdapter<ChatFragment>(fragment, emptyList()) {
        override fun onBindItem(holder: ItemAdapter.ViewHolder?, position: Int, item: ListItem) {
            holder!!.containerView.run {
                if (item is ChatMessageRow) {
                    // The first row gets no start padding and the last row no end padding; every
                    // other row gets list_padding_horizontal on that side, and a single row gets
                    // zero on both.
                    val paddingStart = if (position == 0) 0 else resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    val paddingEnd = if (position == items.size - 1) 0 else resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)

                    // Both neighbour checks look at the whole item list around this position, and
                    // their results are passed with the two paddings to style the message
                    // container.
                    val filterAboveMessage = items.roundTopCorners(position)
                    val filterBelowMessage = items.roundBottomCorners(position)
                    CardRows.d(findViewById<ConstraintLayout>(R.id.messageContainer), filterAboveMessage, filterBelowMessage, paddingStart, paddingEnd)

                    val sender = item.chatSender
                    val profileImage = if (sender.imageUrl.isNullOrEmpty() && sender.avatarImage.isNullOrEmpty()) {
                        // Without an image, pick a default avatar and gradient from the sender's name hash
                        val name = sender.name
                        // A multiplier-31 string hash that wraps on Int overflow, so with the same
                        // remote lists a name always lands on the same avatar and gradient.
                        // Example: "ab" gives 97, then 97*31+98 = 3105; with four names, 3105 % 4
                        // = 1 picks the second one.
                        var hash = 0
                        for (index in 0 until name.length) {
                            hash = hash * 31 + name[index].toInt()
                        }
                        val seed = Math.abs(hash)
                        // A null remote value falls back to a one-entry list, so the modulo below
                        // has a nonzero size in that case.
                        val names = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.NAMES) ?: listOf("archer")
                        val avatarName = names[seed % names.size]
                        val gradients = SupercellId.getRemoteConfigurationListOfListOfStrings(RemoteConfigKey.GRADIENTS)
                            ?: listOf(listOf("#E9E9E9", "#E9E9E9"))
                        val gradient = gradients[seed % gradients.size]
                        // The avatar is built as a comma-joined string of a leading 0, the chosen
                        // avatar name and the first two entries of the chosen gradient.
                        ProfileImage.Avatar("0," + avatarName + "," + gradient[0] + "," + gradient[1])
                    } else {
                        ProfileImage.ProfileImageFactory().create(sender.avatarImage, sender.imageUrl)
                    }
                    findViewById<ShapeableImageView>(R.id.senderImageView).loadProfileImage(profileImage)
                    findViewById<TextView>(R.id.senderNameLabel).text = item.chatSender.name
                    findViewById<TextView>(R.id.messageLabel).text = item.chatMessage.message
                } else if (item is ErrorRow) {
                    val errorContainer = findViewById<LinearLayout>(R.id.errorContainer)
                    // Clears the error container's top margin, and requestLayout makes the change
                    // take effect.
                    ViewExtensions.marginLayoutParams(errorContainer)?.topMargin = 0
                    errorContainer.requestLayout()
                    // Retry logs an analytics click and then calls subscribeToFeed again on the
                    // owning fragment.
                    findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        Analytics.trackEvent(SupercellId.sharedServices.analytics, "Chat - Messages", "click")
                        fragment.subscribeToFeed()
                    }
                }
            }
        }
    }

    /**
     * Navigation entry for this screen. feedId is its only state, and it is the only value written
     * to and read back from the parcel.
     */
    data class BackStackEntry(
            val feedId: String
         ) : BackStack.Entry(), KParcelable {
        override val isModal = true
        override val fragmentClass: Class<out CollapsingHeadFragment> = ChatFragment::class.java

        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> {
            // The result of LandscapeLayoutCheck.c on the activity selects between the landscape
            // and the light close navigation.
            return if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) {
                LandscapeCloseNavigationFragment::class.java
            } else {
                LightCloseNavigationFragment::class.java
            }
        }

        override fun getHeadOffset(mainActivity: MainActivity, size: Int, startInset: Int, endInset: Int): Int {
            // Reuses the invite-to-play screen's body margin as this screen's head offset.
            return IngameInviteToPlayFragment.BackStackEntry.bodyMargin(size, startInset, endInset)
        }

        override fun getBodyOffset(mainActivity: MainActivity, size: Int, startInset: Int, endInset: Int): Int {
            // The body is pushed down by 30% of size only when the space between the insets is at
            // least 460 dp scaled. Example: with scale 2, size 1000 and no insets, 1000 >= 920
            // gives 300; with insets of 50 each, 900 < 920 gives 0.
            return if (size - startInset - endInset >= (460 * Density.scale).roundToInt()) (size * 0.3f).roundToInt() else 0
        }

        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> {
            return NoneHeaderFragment::class.java
        }

        override fun computeHeight(mainActivity: MainActivity, size: Int, startInset: Int, endInset: Int): Int {
            // 68 dp scaled plus the start inset; for example, scale 2 and an inset of 24 give 136
            // + 24 = 160.
            return (68 * Density.scale).roundToInt() + startInset
        }

        override fun computeWidth(mainActivity: MainActivity, size: Int, startInset: Int, endInset: Int): Int {
            return 0
        }

        override fun isVisibleOnBack(mainActivity: MainActivity): Boolean {
            return false
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(feedId)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    // Reads the single string in the order writeToParcel wrote it; a null string
                    // throws here.
                    return BackStackEntry(source.readString()!!)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun getHeaderView(): View? = view?.findViewById<FrameLayout>(R.id.toolbar_wrapper)

    /**
     * Set in onViewCreated; subscribeToFeed reads it, so it must not run before that assignment.
     */
    lateinit var feedId: String
    /**
     * Rows currently shown; null means still loading and keeps the progress bar visible.
     */
    var messages: List<ListItem>? = null
    /**
     * Handle to the pending repeat of subscribeToFeed; each call replaces it, and it is cancelled
     * in onDestroyView.
     */
    private var refreshJob: ApiCall<*>? = null

    override fun getRecyclerView(): RecyclerView? = null

    /**
     * Maps one fetch result to rows: null to the loading state, Left to message rows, and Right to
     * a single error row.
     */
    private val messagesUpdateListener = { messageResult: Either<ChatMessages, NormalizedError>? ->
        messages = when (messageResult) {
            null -> null
            is Either.Left -> {
                val chatMessages = messageResult.value
                val messages = chatMessages.messages
                val members = chatMessages.members
                val rows = ArrayList<ListItem>()

                // Messages whose sender id matches no member are dropped; when member ids repeat,
                // the first match is used.
                messages.forEach { message ->
                    val sender = members.find { member -> member.senderId == message.senderId }
                    if (sender != null) {
                        rows.add(ChatMessageRow(message, sender))
                    }
                }
                // When no message survives the sender match, a single empty-state message row is
                // shown instead.
                if (rows.isEmpty()) {
                    listOf(MessageRow("account_messages_no_new_messages"))
                } else {
                    val result = ArrayList<ListItem>()
                    rows.forEachIndexed { index, row ->
                        // Rows following a row of the same kind get a divider in front
                        val otherRows = if (index > 0 && rows[index - 1]::class.java == row::class.java) {
                            listOf(ChatRowDefaults.DIVIDER, row)
                        } else {
                            listOf(row)
                        }
                        result.addAll(otherRows)
                    }
                    result
                }
            }
            is Either.Right -> {
                listOf(ErrorRow(messageResult.value))
            }
        }
        if (messages == null) {
            view?.findViewById<RecyclerView?>(R.id.messagesList)?.visibility = View.INVISIBLE
            view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView?>(R.id.messagesList)?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.INVISIBLE
        }
        (view?.findViewById<RecyclerView?>(R.id.messagesList)?.adapter as? MessagesAdapter)?.submitData(messages)
    }

    fun subscribeToFeed() {
        // Each fetched ChatMessages is wrapped as Either.Left before it reaches the listener.
        a_2.P(SupercellId.sharedServices.chat.fetchFeedMessages(feedId)) {
            messagesUpdateListener(Either.Left(it))
        }
        // The stored handle's callback calls subscribeToFeed again, so fetching repeats until
        // onDestroyView cancels refreshJob.
        refreshJob = a_2.P(a_2.z(500L)) {
            subscribeToFeed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            // Shows the keyboard on entry and resizes the window around it, so the input stays
            // above the keyboard.
            window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                            or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chat_messages_chat_page, container, false)
    }

    override fun onDestroyView() {
        // Cancels before super so the chain of repeated subscribeToFeed calls stops once the view
        // is gone.
        refreshJob?.cancel(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a BackStackEntry there is no feed to show: the screen is dismissed and setup
        // stops, leaving feedId unset.
        val backStackEntry = this.backStackEntry as BackStackEntry?
        val feedId = backStackEntry?.feedId ?: run {
            SupercellId.dismiss()
            return
        }
        this.feedId = feedId

        // BottomScrollListener writes this flag and NewMessageScrollObserver reads it. Starting at
        // true makes the first inserted rows scroll to the end.
        val isAtBottom = Ref.BooleanRef()
        isAtBottom.element = true
        requireView().findViewById<RecyclerView>(R.id.messagesList).apply {
            setHasFixedSize(true)
            this@ChatFragment.view
            // stackFromEnd anchors short lists to the bottom of the RecyclerView.
            layoutManager = LinearLayoutManagerWrapper().apply { stackFromEnd = true }

            val adapter = MessagesAdapter(this@ChatFragment)
            // The observer is registered before the adapter is attached and before any data
            // arrives, so the first insertion is seen.
            adapter.registerAdapterDataObserver(NewMessageScrollObserver(adapter, this@ChatFragment, isAtBottom))
            this.adapter = adapter
            addOnScrollListener(BottomScrollListener(isAtBottom))
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.sendMessageButton).setOnClickListener {
            // Trimmed input that is empty is ignored; the field is cleared only after
            // sendFeedMessage has been called.
            val message = requireView().findViewById<EditText>(R.id.editMessageView).text.toString().trim()
            if (message.isNotEmpty()) {
                SupercellId.sharedServices.chat.sendFeedMessage(message, feedId)
                requireView().findViewById<EditText>(R.id.editMessageView).text.clear()
            }
        }

        // Started last, after feedId is set and the adapter is attached, so the first result has a
        // list to land in.
        subscribeToFeed()
    }
}

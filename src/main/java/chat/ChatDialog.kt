/*
 * Shows a chat feed in a floating panel window at a fixed screen position and size, filled from
 * the shared chat service. onCreate builds a layout in the service's locale, sets up the message
 * list and send button, then calls refresh. refresh fetches the feed's messages and stores a job
 * in refreshJob whose block calls refresh again; dismiss cancels that job. Each fetch result goes
 * to resultHandler, which turns messages into rows, toggles list and progress visibility, and
 * hands a diff computation to the adapter's differ. MessagesAdapter applies a diff only while its
 * items still equal the list the diff started from.
 */
package chat

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.savedstate.roundBottomCorners
import androidx.savedstate.roundTopCorners
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.play.core.assetpacks.CardRows
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.ProgressBar
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.id.model.ChatMessages
import app.ui.util.Either
import app.ui.util.ErrorRow
import app.ui.util.ItemAdapter
import app.ui.util.ItemDiffCallback
import app.ui.util.ListItem
import app.ui.util.MessageRow
import app.ui.util.PromiseHolder
import app.ui.util.RowDiffUtilResult
import app.ui.util.marginLayoutParams
import app.ui.util.setupInputContainer
import dialogs.ClientWindowDialog
import app.asset.loadProfileImage
import io.sentry.android.ndk.a_2
import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred

/**
 * windowX, windowY, windowWidth and windowHeight are written into the window attributes in
 * onCreate with top-left gravity, so x and y are offsets from the screen's top-left corner.
 */
class ChatDialog(
    activity: Activity,
    private val feedId: String,
    private val windowX: Int,
    private val windowY: Int,
    private val windowWidth: Int,
    private val windowHeight: Int
) : ClientWindowDialog(activity, android.R.style.Theme_Panel) {

    /**
     * Held weakly so the dialog does not keep the activity alive; if the activity has been
     * collected, onCreate sets no content at all.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Last rows built by resultHandler; null means no result yet, which shows the progress bar
     * instead of the list.
     */
    private var rows: List<ListItem>? = null
    /**
     * Pending repeat of refresh; it is cancelled before each new refresh and in dismiss, so a new
     * refresh replaces it rather than adding another.
     */
    private var refreshJob: Deferred<*>? = null

    /**
     * Input is Left with fetched messages, Right with an error, or null while loading; the output
     * rows are null, a single error row, or message rows.
     */
    private val resultHandler: (Either<ChatMessages, NormalizedError>?) -> Unit = { result ->
        val messageRows: Either<List<EmbeddedChatMessageRow>, NormalizedError>? = when (result) {
            null -> null
            is Either.Left -> Either.Left(result.value.messages.mapNotNull { msg ->
                val sender = result.value.members.firstOrNull { p -> p.senderId == msg.senderId }
                if (sender != null) return@mapNotNull EmbeddedChatMessageRow(msg, sender)
                null
            })
            is Either.Right -> Either.Right(result.value)
        }

        val rows: List<ListItem>? = when (messageRows) {
            null -> null
            is Either.Right -> listOf(ErrorRow(messageRows.value))
            else -> {
                // takeIf with the elvis operator turns a null left value into an empty list too.
                val items = messageRows.leftValue()?.takeIf { it.isNotEmpty() } ?: emptyList()
                if (items.isNotEmpty()) {
                    // a divider goes between consecutive rows of the same kind
                    items.withIndex().flatMap { (index, item) ->
                        if (index > 0 && items[index - 1].javaClass == item.javaClass) {
                            listOf<ListItem>(ChatRowDefaults.DIVIDER, item)
                        } else {
                            listOf<ListItem>(item)
                        }
                    }
                } else {
                    // An empty feed shows one message row instead of an empty list.
                    listOf(MessageRow("account_messages_no_new_messages"))
                }
            }
        }

        this.rows = rows

        if (rows == null) {
            findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.messagesList)?.visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        (findViewById<RecyclerView>(R.id.messagesList)?.adapter as? MessagesAdapter)?.let { adapter ->
            val oldRows = adapter.items
            // oldRows is captured before the diff work, so updateData can compare it with the
            // adapter's items when the result arrives and skip a stale diff; null rows are diffed
            // as empty lists.
            adapter.differ.bindPromise(a_2.L {
                RowDiffUtilResult(oldRows, rows ?: emptyList(), DiffUtil.calculateDiff(
                    ItemDiffCallback(oldRows ?: emptyList(), rows ?: emptyList())
                ))
            })
        }
    }

    /**
     * Cancels any pending repeat and fetches the feed. The call's two callbacks wrap the messages
     * as Left, or the exception as a normalized error in Right, and pass either to resultHandler.
     * It then schedules the next run.
     */
    fun refresh() {
        refreshJob?.cancel(null)
        val call = SupercellId.sharedServices.chat.fetchFeedMessages(feedId)
        a_2.J(call) {
            resultHandler(Either.Left(it))
        }
        a_2.g(call) {
            resultHandler(Either.Right(NormalizedError.fromException(it)))
        }

        // poll again after 500 ms
        refreshJob = a_2.P(a_2.z(500L)) {
            refresh()
        }
    }

    /**
     * Cancelling here ends the refresh cycle; otherwise refresh would keep rescheduling itself
     * after the dialog closes.
     */
    override fun dismiss() {
        refreshJob?.cancel(null)

        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Everything below depends on the activity, which is only weakly held.
        activityRef.get()?.let { activity ->
            requestWindowFeature(Window.FEATURE_NO_TITLE)

            window?.run {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                setGravity(Gravity.TOP or Gravity.LEFT)
            }

            val id = SupercellId
            val locale = id.sharedServices.localization.locale
            // The layout is inflated from a copy of the activity's configuration set to the
            // service locale, so resources resolve in the chat's locale without changing the
            // activity itself.
            val configuration = Configuration(activity.resources.configuration)

            configuration.setLocale(locale)

            val localizedContext = activity.createConfigurationContext(configuration)

            val messagesView = LayoutInflater.from(localizedContext)
                .inflate(R.layout.fragment_chat_messages_chat_page, null, false)

            val isLayoutRTL = id.sharedServices.localization.isRTL
            // 1 and 0 are the values of View.LAYOUT_DIRECTION_RTL and View.LAYOUT_DIRECTION_LTR.
            messagesView.layoutDirection = if (isLayoutRTL) 1 else 0

            setContentView(messagesView)

            // setupInputContainer is applied to the edit field's parent, and skipped if that
            // parent is not a View.
            findViewById<EditText>(R.id.editMessageView).parent.let {
                (it as? View)?.setupInputContainer()
            }

            // Places the panel at windowX, windowY with size windowWidth by windowHeight, measured
            // from the top-left as set by the gravity.
            window?.apply {
                attributes = attributes?.apply {
                    gravity = Gravity.TOP or Gravity.LEFT
                    x = windowX
                    y = windowY
                    width = windowWidth
                    height = windowHeight
                }
            }

            // Records whether the list was at its end at the last scroll-state change; it starts
            // true so the first load scrolls to the newest message.
            var atBottom = true

            findViewById<RecyclerView>(R.id.messagesList).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.messagesList).apply {
                // stackFromEnd keeps a short list pinned to the bottom, as a chat expects.
                layoutManager = LinearLayoutManagerWrapper().apply {
                    stackFromEnd = true
                }
            }
            findViewById<RecyclerView>(R.id.messagesList).apply {
                adapter = MessagesAdapter(this@ChatDialog).apply {
                    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                        // Inserted rows scroll the list to its last row only if the user was at
                        // the bottom; if they had scrolled up, their position is kept.
                        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                            if (atBottom) {
                                this@ChatDialog.findViewById<RecyclerView>(R.id.messagesList)
                                    .scrollToPosition(this@apply.getItemCount() - 1)
                            }
                        }
                    })
                }
            }
            findViewById<RecyclerView>(R.id.messagesList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // canScrollVertically(1) is false when no more content lies below.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // detect if we are at the bottom.
                    atBottom = !recyclerView.canScrollVertically(1)
                }
            })

            // Input that is blank or only whitespace is ignored; sent text is trimmed, and the
            // field is cleared right after the send call without waiting for any result.
            findViewById<WidthAdjustingMultilineButton>(R.id.sendMessageButton).setOnClickListener {
                val messageText =
                    findViewById<EditText>(R.id.editMessageView).text.toString().trim()
                if (messageText.isNotEmpty()) {
                    // send message
                    SupercellId.sharedServices.chat
                        .sendFeedMessage(messageText, feedId)

                    // clear edit text
                    findViewById<EditText>(R.id.editMessageView).text.clear()
                }
            }

            // Starts the fetch cycle only after the views exist, because resultHandler looks them
            // up by id.
            refresh()
        }
    }

    /**
     * The window is added as not focusable and not touch-modal, so touches outside it reach the
     * windows behind. Focusability is cleared only after super.show, so the edit field can still
     * take keyboard input.
     */
    override fun show() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = window
        window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        }

        super.show()

        window?.run {
            clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * dialog is used only so an error row's retry button can call refresh.
     */
    class MessagesAdapter(private val dialog: ChatDialog) : ItemAdapter(emptyList()) {

        /**
         * Diff results are delivered to updateData; failures go to emptyExceptionHandler, which
         * ignores them.
         */
        val differ = PromiseHolder<RowDiffUtilResult>(
            ::updateData,
            ::emptyExceptionHandler
        )

        private fun updateData(result: RowDiffUtilResult) {
            // update rows only if rows is still old rows
            if (items == result.oldRows) {
                items = result.newRows ?: emptyList()
                // items is replaced before dispatching, so the item count matches the change
                // notifications the adapter sends.
                result.result.dispatchUpdatesTo(this)
            }
        }

        override fun onBindItem(holder: ItemAdapter.ViewHolder?, position: Int, item: ListItem) {
            val itemView = holder!!.containerView

            if (item is EmbeddedChatMessageRow) {
                // Margins are 0 at the first and last positions and list_padding_horizontal
                // elsewhere. With 3 rows, position 0 gets a left margin of 0, position 2 gets a
                // right margin of 0, and position 1 gets padding on both sides; divider rows count
                // as positions.
                val marginLeft = if (position == 0) {
                    0
                } else {
                    itemView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                }
                val marginRight = if (position == items.size - 1) {
                    0
                } else {
                    itemView.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                }

                CardRows.d(
                    itemView.findViewById<ConstraintLayout>(R.id.messageContainer), items.roundTopCorners(position),
                    items.roundBottomCorners(position), marginLeft, marginRight
                )

                // The avatar is built from the sender's avatarImage and imageUrl.
                itemView.findViewById<ShapeableImageView>(R.id.senderImageView)
                    .loadProfileImage(
                        ProfileImage.ProfileImageFactory().create(
                            item.chatSender.avatarImage,
                            item.chatSender.imageUrl
                        )
                    )

                itemView.findViewById<TextView>(R.id.senderNameLabel).text =
                    item.chatSender.name
                itemView.findViewById<TextView>(R.id.messageLabel).text =
                    item.chatMessage.message
            } else if (item is ErrorRow) {
                // The error container's top margin is set to 0, and requestLayout is called
                // because changing layout params alone does not lay the view out again.
                itemView.findViewById<LinearLayout>(R.id.errorContainer).let {
                    it.marginLayoutParams?.topMargin = 0
                    it.requestLayout()
                }

                itemView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                    .setOnClickListener {
                        // Each retry tap logs an analytics event and calls refresh, which also
                        // cancels the pending repeat.
                        SupercellId.sharedServices.analytics.trackEvent(
                            "Chat - Messages",
                            "click"
                        )

                        dialog.refresh()
                    }
            }
        }
    }
}

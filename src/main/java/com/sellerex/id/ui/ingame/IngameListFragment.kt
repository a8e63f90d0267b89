package com.sellerex.id.ui.ingame

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.NormalizedError
import app.id.model.Friends
import app.ui.util.Either
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter
import app.ui.util.ListItem
import app.ui.util.MessageRow
import dialogs.CollapsingHeadFragment
import io.sentry.android.ndk.a_2

/**
 * An in-game list screen over the session's friends manager: the progress bar until its friends come,
 * then the rows that [toRows] makes of them, a message when there are none, an error row on failure.
 */
abstract class IngameListFragment : CollapsingHeadFragment() {

    /** The screen name that analytics tracks. */
    abstract val screenName: String

    abstract fun toRows(friends: Friends): List<ListItem>

    abstract fun createAdapter(items: List<ListItem>): FragmentRowAdapter<IngameListFragment>

    private fun list() = view?.findViewById<RecyclerView>(R.id.messagesList)

    override fun getRecyclerView(): RecyclerView? = list()

    /** Null while loading: the progress bar shows in place of the list. */
    private var rows: List<ListItem>? = null

    private fun showRows(newRows: List<ListItem>?) {
        rows = newRows
        list()?.visibility = if (newRows == null) View.INVISIBLE else View.VISIBLE
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (newRows == null) View.VISIBLE else View.INVISIBLE
        (list()?.adapter as? FragmentRowAdapter<*>)?.submitData(newRows)
    }

    private val friendsObserver: (Either<Friends, NormalizedError>?) -> Unit = {
        showRows(when (it) {
            is Either.Left -> toRows(it.value).ifEmpty { listOf(MessageRow("account_messages_no_new_messages")) }
            is Either.Right -> listOf(ErrorRow(it.value))
            else -> null
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_messages_friends_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list()?.layoutManager = LinearLayoutManagerWrapper()
        list()?.adapter = createAdapter(rows ?: emptyList())
        showRows(rows)

        // Subscribing before refreshing lets the observer receive the refreshed result.
        SupercellId.sharedServices.friendRequests.subscribe(friendsObserver)
        SupercellId.sharedServices.friendRequests.getFriends()
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.friendRequests.unsubscribe(friendsObserver)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        SupercellId.sharedServices.analytics.trackScreenView(screenName)
    }

    internal val showError = { fragment: IngameListFragment, e: Exception -> a_2.l(fragment)?.showError(e, null); Unit }
}

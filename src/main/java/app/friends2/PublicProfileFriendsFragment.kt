/*
 * Shows the friends of a public profile in a sorted list. loadFriends passes the parent profile's
 * loaded account and FriendsListRequest to a_2.N and binds the result to loadingState, whose
 * success handler turns each FriendInfo into a FriendRow and whose failure handler shows one
 * ErrorRow. sortAndShowFriends orders rows by name, puts non-strangers before strangers with
 * dividers between rows, and passes the result to showFriends. showFriends stores it in friends,
 * switches between list and progress bar, and submits it to FriendsAdapter. The add button marks a
 * row as sent at once, and friends manager events re-sort the list.
 */
package app.friends2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.roundBottomCorners
import androidx.savedstate.roundTopCorners
import account.linking.ApiException
import account.linking.FriendsArrayExtractor
import account.linking.ParseListFunctionRef
import account.linking.UserResponseDataHandler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.play.core.assetpacks.CardRows
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter
import app.ui.util.ListItem
import app.ui.util.PromiseHolder
import app.ui.util.ItemAdapter
import app.ui.util.marginLayoutParams
import app.ui.util.originalPaddingTop
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_public_profile_friends.*
import app.id.model.FriendInfo
import app.id.model.PublicProfile
import display.formatScid
import app.profile2.FriendsManager
import app.profile2.SocialAccountResultMapper
import dialogs.TabAwareFragment
import app.asset.loadProfileImage
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import java.text.Collator
import java.util.Date

class PublicProfileFriendsFragment : TabAwareFragment(), FriendsManager.FriendsListener {

    /**
     * Posted by the toolbar layout listener with the toolbar height plus the vertical list padding
     * as height.
     */
    class ScrollPreservingRunnable(
            private val height: Int,
            private val view: RecyclerView
    ) : Runnable {
        override fun run() {
            // keep the scroll position while the top offset changes
            val state = view.layoutManager?.onSaveInstanceState()
            view.originalPaddingTop = height
            view.layoutManager?.onRestoreInstanceState(state)
        }
    }

    /**
     * Padding-only counterpart used for the progress bar, which gets the bare toolbar height and
     * has no scroll position to keep.
     */
    class LayoutHeightRunnable(
            private val view: View,
            private val height: Int
    ) : Runnable {
        override fun run() {
            view.originalPaddingTop = height
        }
    }

    /**
     * Binds FriendRow and ErrorRow items; other items such as PLACEHOLDER_ITEM get nothing from
     * this method. Click listeners are set again on every bind, so a recycled view always acts on
     * the row it currently shows.
     */
    class FriendsAdapter(
            fragment: PublicProfileFriendsFragment,
            items: List<ListItem>
    ) : FragmentRowAdapter<PublicProfileFriendsFragment>(fragment, items) {

        override fun onBindItem(viewHolder: ItemAdapter.ViewHolder?, position: Int, item: ListItem) {
            val v = (viewHolder ?: return).containerView

            if (item is FriendRow) {
                with (v) {
                    // The last row gets no end padding; every other row uses the list
                    // padding.
                    val horizontalMargin = when (position) {
                        // Example: with five items, position 4 gets 0 and positions 0 to 3 get
                        // list_padding_horizontal.
                        items.count() - 1 -> 0
                        else -> resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    }

                    val friendContainer = findViewById<LinearLayout>(R.id.friendContainer)
                    CardRows.d(friendContainer, items.roundTopCorners(position), items.roundBottomCorners(position), 0, horizontalMargin)

                    findViewById<ShapeableImageView>(R.id.friendImageView).loadProfileImage(item.image)

                    val friendNameLabel = findViewById<TextView>(R.id.friendNameLabel)
                    // Falls back from display name to the formatted scid, then to the app account;
                    // if all three are null the label gets null text.
                    friendNameLabel.text = item.name
                            ?: item.account.scid?.let { formatScid(it) }
                            ?: item.account.appAccount?.account

                    // Gray marks a row that has no name and shows an id instead.
                    friendNameLabel.setTextColor(context.getColor(if (item.name == null) R.color.gray40 else R.color.black))

                    val friendStatusLabel = findViewById<TextView>(R.id.friendStatusLabel)

                    when (item.relationship) {
                        is IdRelationshipStatus.Strangers -> {
                            val numberOfMutualFriends = item.mutualFriends

                            // The mutual friend count picks the string: 0 and 1 have their own
                            // keys, and any other value, e.g. 3, uses the plural key with number
                            // replaced by "3".
                            when (numberOfMutualFriends) {
                                0 -> friendStatusLabel.setTextKey("account_friend_profile_friend_status_no_mutual_friends", null)
                                1 -> friendStatusLabel.setTextKey("account_friend_profile_friend_status_single_mutual_friend", null)
                                else -> friendStatusLabel.setTextKeyWithReplacements(
                                        "account_friend_profile_friend_status_more_than_one_mutual_friends",
                                        arrayOf("number" to numberOfMutualFriends.toString()),
                                        null
                                )
                            }
                        }

                        is IdRelationshipStatus.Acquaintance.RequestSent -> {
                            friendStatusLabel.setTextKey("account_friend_profile_friend_status_invite_sent", null)
                        }

                        is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                            friendStatusLabel.setTextKey("account_friend_profile_friend_status_invite_received", null)
                        }

                        is IdRelationshipStatus.Acquaintance.Friends -> {
                            friendStatusLabel.setTextKey("account_friend_profile_friend_status_friend", null)
                        }
                    }

                    // Strangers get the add button and separator but no arrow; every acquaintance
                    // state shows only the arrow.
                    findViewById<ImageView>(R.id.arrowImageView).visibility = when (item.relationship) {
                        is IdRelationshipStatus.Strangers -> View.GONE
                        else -> View.VISIBLE
                    }

                    findViewById<View>(R.id.buttonSeparator).visibility = when (item.relationship) {
                        is IdRelationshipStatus.Strangers -> View.VISIBLE
                        else -> View.GONE
                    }

                    val addButton = findViewById<Button>(R.id.addButton)

                    addButton.visibility = when (item.relationship) {
                        is IdRelationshipStatus.Strangers -> View.VISIBLE
                        else -> View.GONE
                    }

                    // When incoming requests are blocked, the button stays visible and keeps its
                    // click listener; only its opacity drops to 0.4.
                    addButton.alpha = when {
                        item.blockIncomingFriendRequests -> 0.4f
                        else -> 1.0f
                    }

                    friendContainer.setOnClickListener {
                        // The back stack entry is built from this row's own account, name, image,
                        // relationship and block flag.
                        a_2.l(fragment)?.pushEntry(
                                with (item) {
                                    PublicProfileFragment.BackStackEntry(
                                        null,
                                        account,
                                        name,
                                        image,
                                        relationship,
                                        blockIncomingFriendRequests,
                                        null
                                    )
                                },
                                null
                        )
                    }

                    addButton.setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile Friends", "click")

                        // Because RequestSent is not Strangers, the re-sort moves the row from the
                        // strangers group into the first group before the server answers.
                        fragment.friends?.let {
                            val updatedList = it
                                    .filterIsInstance(FriendRow::class.java)
                                    .map {
                                        // show the request as sent right away
                                        if (it.isSameItem(item)) {
                                            it.copy(relationship = IdRelationshipStatus.Acquaintance.RequestSent(Date()))
                                        } else {
                                            it
                                        }
                                    }

                            fragment.sortAndShowFriends(updatedList)
                        }

                        // createRequests gets only this row's account. FriendRequestErrorHandler
                        // receives the item as bound, which still carries the pre-click
                        // relationship, so it can undo the change made above.
                        with (SupercellId.sharedServices.friendsManager) {
                            a_2.h(
                                    a_2.M(createRequests(listOf(item.account), null), SocialAccountResultMapper(item.account)),
                                    fragment,
                                    FriendRequestErrorHandler(item)
                            )
                        }
                    }
                }
            }
            else if (item is ErrorRow) {
                with (v) {
                    val errorContainer = findViewById<LinearLayout>(R.id.errorContainer)

                    // Clears the top margin of the error view inside the list; requestLayout makes
                    // the changed params take effect.
                    errorContainer.marginLayoutParams?.apply {
                        topMargin = 0
                    }

                    errorContainer.requestLayout()

                    findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Public Profile Friends", "click")

                        // Passing null first switches to the progress bar, then a new load starts.
                        fragment.showFriends(null)
                        fragment.loadFriends()
                    }
                }
            }
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    /**
     * Success copies each FriendInfo field by field into a FriendRow and sorts them. Failure
     * replaces the whole list with one ErrorRow built from the normalized exception.
     */
    val loadingState = PromiseHolder<List<FriendInfo>>({
        val items = it.map {
            FriendRow(
                    account = it.account,
                    name = it.name,
                    image = it.image,
                    relationship = it.relationship,
                    mutualFriends = it.mutualFriends,
                    blockIncomingFriendRequests = it.blockIncomingFriendRequests
            )
        }

        sortAndShowFriends(items)
    }, {
        showFriends(listOf(ErrorRow(NormalizedError.fromException(it))))
    })

    /**
     * The friends.list call gets the scid, the app account id and the app key. An account without
     * an app account sends null for both. The response is wrapped three times by a_2.M, with
     * UserResponseDataHandler innermost, then FriendsArrayExtractor, then
     * ParseListFunctionRef(FriendInfo).
     */
    object FriendsListRequest : (IdSocialAccount) -> Deferred<List<FriendInfo>> {
        override fun invoke(forAccount: IdSocialAccount): Deferred<List<FriendInfo>> {
            val profileApi = SupercellId.sharedServices.profileApi

            return a_2.M(
                    a_2.M(
                            a_2.M(
                                    profileApi.request(
                                            "friends.list",
                                            mapOf(
                                                    "scid" to forAccount.scid,
                                                    "appAccount" to forAccount.appAccount?.account,
                                                    "app" to forAccount.appAccount?.app?.toKey()
                                            )
                                    ),
                                    UserResponseDataHandler(profileApi)
                            ),
                            FriendsArrayExtractor
                    ),
                    ParseListFunctionRef(FriendInfo)
            )
        }
    }

    /**
     * A parent whose loadedAccount is null takes the same failing path as a missing parent, so
     * loadingState still receives a result and its error handler runs.
     */
    fun loadFriends() {
        loadingState.bindPromise(with (parentFragment as? PublicProfileFragment) {
            // without a parent profile the request fails with a generic error
            a_2.N(this?.loadedAccount ?: CompletableDeferred<IdSocialAccount>().apply {
                completeExceptionally(ApiException("generic"))
            }, FriendsListRequest)
        })
    }

    /**
     * friends is set before any view is touched and the view calls use ?., so this also works with
     * no view. null means loading: the list is hidden and the spinner shown. A non-null list, even
     * an empty one, shows the list.
     */
    fun showFriends(value: List<ListItem>?) {
        friends = value

        // apply returns the non-null list, so the lambda after ?: runs only when value is null.
        value?.apply {
            friendsList?.visibility = View.VISIBLE
            progressBar?.visibility = View.INVISIBLE
        } ?: {
            friendsList?.visibility = View.INVISIBLE
            progressBar?.visibility = View.VISIBLE
        }()

        (friendsList?.adapter as? FriendsAdapter)?.submitData(value)
    }

    /**
     * Last value passed to showFriends, including divider and error rows. A recreated view shows
     * it again before the next load finishes.
     */
    var friends: List<ListItem>? = null

    /**
     * Kept so onDestroyView can detach the listener from the parent's toolbar view.
     */
    private var observedToolbar: View? = null
    private var toolbarLayoutListener: View.OnLayoutChangeListener? = null

    /**
     * compareValues puts null names before any name and compares the rest with String.compareTo.
     */
    object DefaultNameComparator : Comparator<FriendRow> {
        override fun compare(o1: FriendRow, o2: FriendRow): Int = compareValues(o1.name, o2.name)
    }

    /**
     * A null name is compared as an empty string, so nameless rows tie with each other under the
     * collator.
     */
    class NameComparator(private val comparator: Collator) : Comparator<FriendRow> {
        override fun compare(o1: FriendRow, o2: FriendRow): Int = comparator.compare(o1.name ?: "", o2.name ?: "")
    }

    fun sortAndShowFriends(items: List<FriendRow>) {
        // Example: two nameless rows tie under both comparators and keep their order from items.
        val comparator = NameComparator(SupercellId.sharedServices.config.collator)

        // sortedWith is stable. The second comparator decides the order, and rows it ranks equal
        // keep the plain name order.
        val sortedItems = items.sortedWith(DefaultNameComparator).sortedWith(comparator)

        // groupBy keeps the sorted order inside each group. Key false, the non-strangers, comes
        // first. A key with no rows is absent from the map, and listOfNotNull drops it.
        val newItems = sortedItems
                .groupBy { (it.relationship is IdRelationshipStatus.Strangers) }
                .let { listOfNotNull(it[false], it[true]) }
                .filterNot { it.isEmpty() }
                .map {
                    // Example: rows A, B, C in one group become A, divider, B, divider, C. Groups
                    // are joined with no divider between them, and every divider is the same
                    // PLACEHOLDER_ITEM instance.
                    it.withIndex()
                            .flatMap {
                                when (it.index) {
                                    // no divider before the first row of a group
                                    0 -> listOf(it.value)

                                    else -> listOf(PLACEHOLDER_ITEM, it.value)
                                }
                            }
                }.flatten()

        showFriends(newItems)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_public_profile_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only when a_2.q(resources) is true does the list padding follow the parent's toolbar
        // height.
        if (a_2.q(resources)) {
            val verticalPadding = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)

            (parentFragment as? PublicProfileFragment)?.let {
                val toolbarContainer = it.view?.findViewById<FrameLayout>(R.id.toolbar_container)

                // On each toolbar layout, the progress bar's top padding becomes the toolbar
                // height and the list's becomes that height plus list_padding_vertical. For
                // example, a 120 px toolbar with 16 px padding gives 120 and 136. Equal values
                // post nothing, so layouts that keep the height cause no work.
                val layoutListener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                    progressBar?.let {
                        val height = v.height

                        if (height != it.originalPaddingTop) {
                            // posted so the change is applied after the current layout pass
                            it.post(LayoutHeightRunnable(it, height))
                        }
                    }

                    friendsList?.let {
                        val offset = v.height + verticalPadding

                        if (offset != it.originalPaddingTop) {
                            // posted so the change is applied after the current layout pass
                            it.post(ScrollPreservingRunnable(offset, it))
                        }
                    }
                }

                // If the parent has no view or no toolbar_container, nothing is registered and
                // observedToolbar stays null, so the removal in onDestroyView does nothing.
                toolbarContainer?.addOnLayoutChangeListener(layoutListener)
                observedToolbar = toolbarContainer
                toolbarLayoutListener = layoutListener
            }
        }

        // The new view has no adapter yet, so this only sets visibility; the adapter below is
        // built from the same friends value.
        showFriends(friends)

        friendsList.setHasFixedSize(true)
        friendsList.layoutManager = LinearLayoutManager(context)

        friendsList.adapter = FriendsAdapter(this, friends ?: listOf())

        SupercellId.sharedServices.friendsManager.addListener(this)

        // A fresh load starts on every view creation, even when friends already holds a list.
        loadFriends()
    }

    override fun onDestroyView() {
        // Detaching here stops the toolbar listener from posting to views of this destroyed
        // layout; both references are then cleared.
        toolbarLayoutListener?.let { observedToolbar?.removeOnLayoutChangeListener(it) }
        observedToolbar = null
        toolbarLayoutListener = null
        super.onDestroyView()
    }

    /**
     * Only rows whose account equals the given one get the new relationship; with no match, or
     * with friends null, nothing is redrawn. Otherwise divider and error rows are dropped and the
     * list is re-sorted, which can move the row between groups.
     */
    override fun onRelationshipChanged(account: IdSocialAccount, newRelationship: IdRelationshipStatus) {
        var changed = false

        val updatedList = friends?.map {
            if (it is FriendRow && it.account == account) {
                changed = true

                it.copy(relationship = newRelationship)
            }
            else it
        }

        if (changed && updatedList != null) {
            sortAndShowFriends(updatedList.filterIsInstance(FriendRow::class.java))
        }
    }

    override fun onProfileChanged(profile: PublicProfile) {
        // A profile update is handled as a relationship change for that profile's account.
        onRelationshipChanged(profile.account, profile.relationship)
    }
}

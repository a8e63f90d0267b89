/*
 * Shows an onboarding page that lists in-game friends with checkboxes and, on continue, accepts or
 * sends friend requests for the ones picked. The friends list from the friends manager is bound to
 * friendsLoader. On success it becomes sorted FriendRow items with divider rows between them, and
 * on failure a single ErrorRow; either way it goes to setFriends, which swaps the progress bar for
 * the list and feeds FriendsAdapter. selectedAccounts holds the chosen app accounts and is shared
 * by the adapter's row clicks, the select-all button and the continue button.
 * refreshSelectionState must run after each change so the counter and button labels match. The
 * companion's applyStickyHeaderOffset slides the select-all header and scales its corners, side
 * insets and width by how far the list has travelled.
 */
package app.friends

import androidx.savedstate.roundBottomCorners
import androidx.savedstate.roundTopCorners
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.asset.loadImageUrl
import app.asset.loadProfileImage
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import app.backdrop.ShadowShapeCache
import app.id.model.IngameFriendInfo
import app.id.model.PublicProfilePartial
import app.profile2.ClientStateStore
import app.ui.util.DividerRow
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import app.ui.util.PromiseHolder
import app.ui.util.afterLaidOut
import app.ui.util.marginLayoutParams
import app.ui.util.setInsetUpdater
import display.Density as DisplayUtils
import display.formatScid
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import analytics.Analytics

class OnboardingInviteFriendsFragment : OnboardingBaseFragment() {

    /**
     * Keyed by app account. A LinkedHashSet ignores duplicate adds, so select-all can add accounts
     * that are already picked without changing the count. It lives on the fragment rather than in
     * the adapter, and every bind reads it to set the checkboxes.
     */
    val selectedAccounts = LinkedHashSet<String>()
    /**
     * Null means the friends are still loading, and the views show the progress bar. Once loaded,
     * the list also holds divider or error rows, so every reader filters it to FriendRow first.
     */
    var rows: List<ListItem>? = null
    /**
     * The first lambda handles a loaded friends list, the second a failure; both end in
     * setFriends.
     */
    val friendsLoader = PromiseHolder<List<IngameFriendInfo>>(
        { friends ->
            val friendRows = friends.map {
                // Each friend becomes one row, with seen left at its default of false.
                FriendRow(
                    it.appAccount,
                    it.username,
                    it.realname,
                    it.imageUrl,
                    it.profile
                )
            }
            // Every loaded app account is reported to the client state store as seen, before any
            // sorting.
            SupercellId.sharedServices.stateStore.update(ClientStateStore.ClientStateAction.SawIngameFriends(friendRows.map { it.appAccount }))
            // sortedWith is stable, so the second sort by the collator decides the order and the
            // plain name order only breaks its ties.
            val sorted = friendRows.sortedWith(NameComparator).sortedWith(CollatorComparator(SupercellId.sharedServices.gameConfig.collator))
            // Every friend after the first one is preceded by a divider row
            val rows = sorted.flatMapIndexed { index, friendRow ->
                when (index) {
                    // For example, friends A, B and C become five items: A, divider, B, divider,
                    // C, all sharing the same divider instance.
                    0 -> listOf(friendRow)
                    else -> listOf(divider, friendRow)
                }
            }
            // An empty friends list still gives a non-null empty list here, so the page shows the
            // list rather than the spinner, with a 0/0 counter.
            setFriends(rows)
        },
        { exception ->
            val error = NormalizedError.fromException(exception)
            // A failure replaces every row with one ErrorRow, whose retry button is wired up in
            // FriendsAdapter.onBindItem.
            setFriends(listOf(ErrorRow(error)))
        })
    /**
     * The lazy value is worked out once, on first read, and then kept for the fragment's lifetime.
     */
    val isTabletLayout: Boolean by lazy { io.sentry.android.ndk.a_2.q(resources) }
    /**
     * Base side inset for the sticky header. It is scaled by the remaining travel in
     * applyStickyHeaderOffset.
     */
    val horizontalPaddingPx: Int by lazy { resources.getDimensionPixelSize(R.dimen.list_padding_horizontal) }
    /**
     * Largest width the header may widen to on the tablet path, at full travel.
     */
    val maxWidthPx: Int by lazy { resources.getDimensionPixelSize(R.dimen.onboarding_friends_max_width) }
    /**
     * Only the tablet branch of applyStickyHeaderOffset reads or writes this. It stays true only
     * while the computed travel is exactly 1.
     */
    var atFullScale = true
    val divider = DividerRow(R.layout.fragment_onboarding_friends_list_item_divider)

    /**
     * Runs a fresh findViewById on each call and returns null whenever the fragment has no view.
     */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_onboarding_invite_friends_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)?.setOnClickListener {
            // Keeps only the loaded friend rows whose account is selected. This is null while rows
            // is still null.
            val rows = rows?.filterIsInstance<FriendRow>()?.filter { selectedAccounts.contains(it.appAccount) }
            if (rows.isNullOrEmpty()) {
                // With nothing selected, no request is made and the handler goes straight on to
                // the next page.
                Analytics.trackEvent(SupercellId.sharedServices.analytics, "Onboarding Add Friends", "click")
            } else {
                Analytics.trackEvent(SupercellId.sharedServices.analytics, "Onboarding Add Friends", "click")
                // Received requests are accepted, everyone else gets a new request
                val groups = rows.groupBy { it.profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived }
                // groupBy has no key for an empty group, so either value can be null. The elvis
                // branches below then stand in an already empty result.
                val requests = groups[true]
                val friends = groups[false]
                // Builds a deferred map from app account to error for the received requests that
                // get accepted.
                val accept = requests?.let { requests ->
                    io.sentry.android.ndk.a_2.w(
                        io.sentry.android.ndk.a_2.M(
                            SupercellId.sharedServices.friendsManager.acceptRequests(requests.map { it.socialAccount })
                        ) { response ->
                            val mapping = requests.associate { it.profile.account to it.appAccount }
                            // Only entries that carry a right value are kept, and that value
                            // becomes the account's error. Accounts without one are left out of
                            // the map.
                            response.filterValues { it.rightValue() != null }
                                .mapValues { it.value.rightValue()!! }
                                .mapNotNull { (socialAccount, error) -> mapping[socialAccount]?.let { it to error } }
                                .toMap()
                        }
                    ) { e: Exception ->
                        requests.associate { it.appAccount to e }
                    }
                } ?: CompletableDeferred(emptyMap<String, Exception>())
                // Same shape as the accept branch, but it sends new requests for every selected
                // friend who had not sent one.
                val add = friends?.let { friends ->
                    io.sentry.android.ndk.a_2.w(
                        io.sentry.android.ndk.a_2.M(
                            SupercellId.sharedServices.friendsManager.createRequests(friends.map { it.socialAccount }, null)
                        ) { response ->
                            val mapping = friends.associate { it.profile.account to it.appAccount }
                            response.filterValues { it.rightValue() != null }
                                .mapValues { it.value.rightValue() as Exception }
                                .mapNotNull { (socialAccount, error) -> mapping[socialAccount]?.let { it to error } }
                                .toMap()
                        }
                    ) { e: Exception ->
                        friends.associate { it.appAccount to e }
                    }
                } ?: CompletableDeferred(emptyMap<String, Exception>())
                // awaitAll yields a list of two maps, the accept results first and the new-request
                // results second.
                io.sentry.android.ndk.a_2.K(
                    GlobalScope.async { awaitAll(accept, add) },
                    this
                ) { _: OnboardingInviteFriendsFragment, result: List<Map<String, Exception>> ->
                    SupercellId.sharedServices.friendsManager.getFriends()
                    // Each selected row falls into exactly one group, so the two maps share no
                    // keys and putAll loses nothing.
                    val errors = LinkedHashMap<String, Exception>()
                    for (map in result) {
                        errors.putAll(map)
                    }
                    // Only the first collected error, in insertion order, is taken. A run with no
                    // errors gives null.
                    val error = errors.values.firstOrNull()
                    if (error != null) {
                        NormalizedError.fromException(error)
                    }
                }
            }
            // The page advances right after the requests are started, without waiting for them,
            // and on both branches.
            getOnboardingFlowFragment()?.goToNextPage()
        }

        // When the view is recreated after rows already loaded, this restores the list instead of
        // the spinner. It matches what setFriends does.
        if (null == rows) {
            requireView().findViewById<View>(R.id.sticky_header_container).visibility = View.INVISIBLE
            requireView().findViewById<RecyclerView>(R.id.friends_list).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE

        } else {
            requireView().findViewById<View>(R.id.sticky_header_container).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.friends_list).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progress_bar).visibility = View.INVISIBLE
        }

        val friendList = requireView().findViewById<RecyclerView>(R.id.friends_list)
        friendList.setHasFixedSize(true)
        friendList.layoutManager = LinearLayoutManager(requireContext())
        // The adapter starts from the current rows, or from an empty list while loading. Later
        // loads arrive through setFriends and submitData.
        friendList.adapter = FriendsAdapter(view.context, this, rows ?: emptyList())

        val stickyBackground = requireView().findViewById<View>(R.id.sticky_header_container)
        val selectHeaderOutline = requireView().findViewById<View>(R.id.friends_header_container)
        val endInsetsGuide = requireView().findViewById<FrameLayout>(R.id.end_system_inset_guide)
        // Read from the header's own resources. This is the same dimension as horizontalPaddingPx.
        val listPaddingHorizontal = stickyBackground.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)

        stickyBackground.addOnLayoutChangeListener(
            SelectAllLayoutListener(
                selectHeaderOutline,
                listPaddingHorizontal,
                this@OnboardingInviteFriendsFragment
            )
        )

        // The header starts at the full 12 dp corner radius. At density 3 that is 36 px, the same
        // value applyStickyHeaderOffset uses at full travel.
        val selectHeaderBackground = RoundedOutlineDrawable(selectHeaderOutline.context)
        val cornerRadius = 12 * DisplayUtils.density
        if (selectHeaderBackground.cornerRadius != cornerRadius) {
            selectHeaderBackground.cornerRadius = cornerRadius
            // The path is rebuilt from the current bounds, and the drawable then redraws itself
            // with the new radius.
            selectHeaderBackground.updatePath(selectHeaderBackground.bounds)
            selectHeaderBackground.invalidateSelf()
        }
        selectHeaderOutline.background = selectHeaderBackground
        androidx.appcompat.widget.g_2.d(selectHeaderOutline, 0, 0f, 0f, 0f, null, 31)

        friendList.addOnScrollListener(
            FriendsScrollListener(
                stickyBackground,
                selectHeaderOutline,
                endInsetsGuide,
                selectHeaderBackground,
                this
            )
        )

        // The insets listener holds the fragment only weakly, so it does not keep a finished
        // fragment alive.
        val weakSelf = WeakReference(this)
        stickyBackground.setInsetUpdater(StickyInsetsListener(weakSelf, selectHeaderBackground))

        // Each view creation binds a fresh friends request to the loader, so the list reloads
        // whenever the view is rebuilt.
        friendsLoader.bindPromise(
            io.sentry.android.ndk.a_2.N(SupercellId.sharedServices.friendsManager.getFriends(), FilterFriendsLambda)
        )

        // Sets the labels for whatever rows exist now. Before loading, that means 0/0, the
        // deselect-all label and skip.
        refreshSelectionState()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button)
            .setOnClickListener {
                val clickedAccounts = rows?.filterIsInstance<FriendRow>()?.map { it.appAccount }
                // The == true comparison treats unloaded rows as not all selected. With loaded but
                // empty rows, all() returns true, so a tap clears the set.
                val isAllSelected = clickedAccounts?.all {
                    selectedAccounts.contains(it)
                } == true
                if (isAllSelected) {
                    Analytics.trackEvent(SupercellId.sharedServices.analytics, "Onboarding Add Friends", "click")
                    // Clearing removes every account, including any that are not in the current
                    // rows.
                    selectedAccounts.clear()
                } else {
                    Analytics.trackEvent(SupercellId.sharedServices.analytics, "Onboarding Add Friends", "click")
                    // Adding all loaded accounts is a no-op for those already in the set.
                    clickedAccounts?.let { selectedAccounts.addAll(it) }
                }

                // Changing the set alone does not touch checkboxes that are already bound, so the
                // adapter is notified to refresh its rows.
                requireView().findViewById<RecyclerView>(R.id.friends_list)?.adapter?.let { adapter ->
                    (adapter as? FriendsAdapter)?.notifyItemsChanged()
                }
                refreshSelectionState()
            }


        // The localized-name callback may arrive after the view is gone. The weak reference and
        // the null-safe chain then skip the title update.
        val weakFragment = WeakReference(this)
        SupercellId.sharedServices.gameConfig.gameLocalizedName { gameName ->
            weakFragment.get()?.view?.findViewById<TextView>(R.id.friends_title_view)?.let { titleView ->
                setTextKeyWithReplacements(
                    titleView,
                    "onboarding_invite_friends_title",
                    arrayOf("game" to gameName),
                    null
                )
            }
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    /**
     * Null puts the page back into its loading state; a list shows the rows. The retry button uses
     * null before it reloads.
     */
    fun setFriends(friends: List<ListItem>?) {
        rows = friends

        if (null == friends) {
            view?.findViewById<View>(R.id.sticky_header_container)?.visibility = View.INVISIBLE
            view?.findViewById<RecyclerView>(R.id.friends_list)?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.progress_bar)?.visibility = View.VISIBLE

        } else {
            view?.findViewById<View>(R.id.sticky_header_container)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.friends_list)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.progress_bar)?.visibility = View.INVISIBLE
        }

        // The counter reads the rows field rather than the adapter, so it is already correct
        // before the new data is submitted.
        refreshSelectionState()

        view?.findViewById<RecyclerView>(R.id.friends_list)?.adapter?.let { adapter ->
            (adapter as? FriendsAdapter)?.submitData(friends)
        }
    }

    fun refreshSelectionState() {
        val clickedAccounts = rows?.filterIsInstance<FriendRow>()?.map { it.appAccount }
        // Only selected accounts that appear among the loaded friend rows are counted. With five
        // friends and two of them picked, the counter reads 2/5.
        val selectedFriends = if (clickedAccounts.isNullOrEmpty()) {
            0
        } else {
            clickedAccounts.count {
                selectedAccounts.contains(it)
            }
        }
        val friendsCount = clickedAccounts?.count() ?: 0
        // With zero friends, 0 == 0 makes this true, so the toggle shows deselect-all even though
        // nothing can be selected.
        val isAllSelected = selectedFriends == friendsCount

        view?.findViewById<TextView>(R.id.friends_selected_text_view)
            ?.let { selectedView ->
                setTextKeyWithReplacements(
                    selectedView,
                    "onboarding_invite_friends_selected",
                    arrayOf("count" to "$selectedFriends/$friendsCount"),
                    null
                )
            }

        view?.findViewById<WidthAdjustingMultilineButton>(R.id.all_friends_button)
            ?.let { buttonView ->
                setTextKey(
                    buttonView,
                    when (isAllSelected) {
                        true -> "onboarding_invite_friends_deselect_all"

                        else -> "onboarding_invite_friends_select_all"
                    }, null
                )
            }

        view?.findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)
            ?.let { buttonView ->
                when (selectedFriends) {
                    0 -> {
                        setTextKey(
                            buttonView,
                            "onboarding_skip",
                            null
                        )
                    }

                    else -> {
                        setTextKey(
                            buttonView,
                            "onboarding_confirm",
                            null
                        )
                    }
                }
            }
    }

    /**
     * One selectable friend. The display fields below are derived from the profile and the in-game
     * names.
     */
    data class FriendRow(
        val appAccount: String,
        val username: String?,
        val realname: String?,
        val imageUrl: String?,
        val profile: PublicProfilePartial,
        val seen: Boolean = false
    ) : ListItem {
        override val layoutId: Int = R.layout.fragment_onboarding_friends_list_item_friend
        /**
         * Rows count as the same item when their app accounts match, whatever else has changed.
         */
        override fun isSameItem(other: ListItem): Boolean =
            (other as? FriendRow)?.let { it.appAccount == appAccount } ?: false

        /**
         * Only the displayed name and the playing label count as content. A new image URL or a
         * change in selection does not mark the row changed.
         */
        override fun isContentSame(other: ListItem): Boolean {
            if (other !is FriendRow) return false
            return displayName == other.displayName && playingGame == other.playingGame
        }

        /**
         * This value is what the accept and create calls receive for the row.
         */
        val socialAccount = profile.account
        /**
         * A profile with an scid shows its profile name. Otherwise the real name is used, then the
         * username. For example, no scid, no real name and username X gives X.
         */
        val displayName = if (profile.account.scid != null) profile.name else (realname ?: username)
        /**
         * The username appears as the playing label only when it is not already the displayed
         * name. In the example above, the label would be null.
         */
        val playingGame = if (displayName == username) null else username
    }

    class FriendsAdapter(
        context: Context?,
        fragment: OnboardingInviteFriendsFragment,
        items: List<ListItem>
    ) : FragmentRowAdapter<OnboardingInviteFriendsFragment>(fragment, items) {
        val contextRef = WeakReference(context)

        override fun onBindItem(holder: ItemAdapter.ViewHolder?, position: Int, item: ListItem) {
            if (holder == null) return
            val view = holder.containerView

            if (item is FriendRow) {
                val friendContainer: LinearLayout? = view.findViewById(R.id.friend_container)
                // These flags pick which border piece the row gets, so that consecutive friend
                // rows look like one grouped card.
                val isFirstItem = items.roundTopCorners(position)
                val isLastItem = items.roundBottomCorners(position)
                if (friendContainer != null) {
                    // A row that is both first and last, such as the only friend, gets the fully
                    // rounded border. Otherwise it gets the top, bottom or middle piece.
                    if (isFirstItem && isLastItem) {
                        friendContainer.setBackgroundResource(R.drawable.border_container_pressable)
                        androidx.appcompat.widget.g_2.d(friendContainer, 0, 0f, 0f, 0f, null, 31)
                    } else if (isFirstItem) {
                        friendContainer.setBackgroundResource(R.drawable.border_container_top_pressable)
                        androidx.appcompat.widget.g_2.d(friendContainer, 0, 0f, 0f, 0f, ShadowShapeCache.Edge.TOP, 15)
                    } else if (isLastItem) {
                        friendContainer.setBackgroundResource(R.drawable.border_container_bottom_pressable)
                        androidx.appcompat.widget.g_2.d(friendContainer, 0, 0f, 0f, 0f, ShadowShapeCache.Edge.BOTTOM, 15)
                    } else {
                        friendContainer.setBackgroundResource(R.drawable.border_container_middle_pressable)
                        androidx.appcompat.widget.g_2.d(friendContainer, 0, 0f, 0f, 0f, ShadowShapeCache.Edge.MIDDLE, 15)
                    }
                    // Zero margins let the border pieces of neighbouring rows meet without gaps.
                    friendContainer.marginLayoutParams?.topMargin = 0
                    friendContainer.marginLayoutParams?.bottomMargin = 0
                }
                val friend = item
                val scid = friend.profile.account.scid
                val imageView = view.findViewById<ShapeableImageView>(R.id.friend_image_view)
                // A profile with an scid loads its profile image, and anything else loads the
                // row's image URL.
                if (null != scid) {
                    loadProfileImage(imageView, friend.profile.image)
                } else {
                    loadImageUrl(imageView, friend.imageUrl)
                }

                // The name falls back from the display name to the formatted scid and then to the
                // raw app account. The gray color below marks these fallbacks.
                view.findViewById<TextView>(R.id.friend_name_label).text =
                    friend.displayName ?: (friend.profile.account.scid?.let { scid ->
                        formatScid(
                            scid
                        )
                    } ?: friend.appAccount)
                view.findViewById<TextView>(R.id.friend_name_label)
                    .setTextColor(
                        view.context.getColor(
                            when (friend.displayName) {
                                null -> R.color.gray40
                                else -> R.color.black
                            }
                        )
                    )
                val checkbox = view.findViewById<Checkbox>(R.id.select_friend)
                val isChecked = fragment.selectedAccounts.contains(friend.appAccount)
                if (checkbox.isChecked != isChecked) {
                    checkbox.isChecked = isChecked
                }
                // The checkbox is toggled first, and its new state then decides whether the
                // account is added or removed.
                view.findViewById<LinearLayout>(R.id.friend_container).setOnClickListener {
                    val checkbox = view.findViewById<Checkbox>(R.id.select_friend)
                    checkbox.toggle()
                    val clickedAccount = friend.appAccount
                    val isChecked = checkbox.isChecked

                    Analytics.trackEvent(SupercellId.sharedServices.analytics, "Onboarding Add Friends", "click")
                    if (isChecked) {
                        fragment.selectedAccounts.add(clickedAccount)
                    } else {
                        fragment.selectedAccounts.remove(clickedAccount)
                    }
                    fragment.refreshSelectionState()
                }

                // Assigning the listener replaces the one set by this holder's previous bind. It
                // rereads the shared set so the checkbox follows select-all.
                holder.updateListener = { _, _ ->
                    val checkbox = view.findViewById<Checkbox>(R.id.select_friend)
                    checkbox.setChecked(fragment.selectedAccounts.contains(friend.appAccount))
                }

                if (friend.playingGame != null) {
                    // The icon loads asynchronously, so the holder is held only weakly and checked
                    // again when the icon arrives.
                    val weakHolder = WeakReference(holder)
                    // The icon file name is built from the game config's game value.
                    SupercellId.sharedServices.assetLoader.loadAsset(
                        "AppIcon_${SupercellId.sharedServices.gameConfig.game}.png",
                        ResizeIconLambda(this, GameIconCallback(weakHolder, item, view))
                    )

                    view.findViewById<TextView>(R.id.friend_playing_name_label).apply {
                        text = friend.playingGame
                        visibility = View.VISIBLE

                    }
                } else {
                    view.findViewById<TextView>(R.id.friend_playing_name_label).apply {
                        visibility = View.GONE
                    }
                }
            } else if (item is ErrorRow) {
                // Retry puts the page back into its spinner state, then binds a new friends
                // request to the same loader.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                    fragment.setFriends(null)
                    fragment.friendsLoader.bindPromise(
                        io.sentry.android.ndk.a_2.N(SupercellId.sharedServices.friendsManager.getFriends(), FilterFriendsLambda)
                    )
                }
            }
        }

        // Shows the game icon next to the playing label, unless the holder was rebound meanwhile
        class GameIconCallback(
            val holderRef: WeakReference<ItemAdapter.ViewHolder>,
            val item: ListItem,
            val containerView: View
        ) : (BitmapDrawable) -> Unit {
            /**
             * If the holder was collected, or now shows a different row, the icon is dropped so it
             * does not land on the wrong friend.
             */
            override fun invoke(drawable: BitmapDrawable) {
                val holder = holderRef.get()
                if (holder != null && holder.item == item) {
                    containerView.findViewById<TextView>(R.id.friend_playing_name_label)
                        .afterLaidOut(FriendIconLambda(holder, drawable))
                }
            }
        }
    }

    companion object {
        // Moves the select-all header along with the list and scales its insets and corner radius
        @JvmStatic
        fun applyStickyHeaderOffset(
            instance: OnboardingInviteFriendsFragment,
            selectHeaderOutline: View,
            scrollParent: View,
            endInsetsGuide: FrameLayout?,
            selectHeaderBackground: RoundedOutlineDrawable,
            top: Int,
            paddingTop: Int
        ) {
            // On phones the header tracks top up to this position. For example, if this is 100 and
            // top is 40, then baseY is 40 and the travel is 0.6.
            val maxElevationPos = scrollParent.top
            val baseY: Int
            var remainingTravel = 0f
            // On tablets, while at full scale, the header moves by at most its own height. Once it
            // has left full scale, the offset comes from the padding minus the current
            // translation, clamped to between this top and the header height.
            if (instance.isTabletLayout) {
                val outlineHeight = selectHeaderOutline.height
                baseY = if (instance.atFullScale) {
                    minOf(top, outlineHeight)
                } else {
                    val effectiveScrollViewY = paddingTop - selectHeaderOutline.translationY.roundToInt()
                    val clampedY = when {
                        effectiveScrollViewY < maxElevationPos -> maxElevationPos
                        effectiveScrollViewY > outlineHeight -> outlineHeight
                        else -> effectiveScrollViewY
                    }
                    minOf(top, clampedY)
                }
                // At full scale, travel is all or nothing, depending on whether top is still
                // within the scroll parent's bottom. Otherwise it falls linearly with the distance
                // past the parent's top, relative to its height. For example, a height of 200 and
                // a distance of 50 give 0.75.
                remainingTravel = if (instance.atFullScale) {
                    if (top <= scrollParent.bottom) {
                        1f
                    } else {
                        0f
                    }
                } else {
                    (1f - (top - maxElevationPos).toFloat() / scrollParent.height)
                        .coerceIn(0f, 1f)
                }
                instance.atFullScale = remainingTravel == 1f
            } else {
                baseY = minOf(top, maxElevationPos)
                // Using at least 1 keeps a zero parent top from dividing by zero.
                val totalTravel = maxOf(maxElevationPos, 1)
                remainingTravel =
                    (1f - (baseY.toFloat() / totalTravel))
                        .coerceIn(0f, 1f)
            }
            // The radius shrinks with travel. With density 2 and travel 0.6, it is 12 * 2 * 0.6 =
            // 14.4 px.
            val targetRadius = 12 * DisplayUtils.density * remainingTravel
            if (selectHeaderBackground.cornerRadius != targetRadius) {
                selectHeaderBackground.cornerRadius = targetRadius
                selectHeaderBackground.updatePath(selectHeaderBackground.bounds)
                selectHeaderBackground.invalidateSelf()
            }

            val endInsetsWidth = endInsetsGuide?.width ?: 0
            // In right-to-left layouts the end side is the left, so the end inset width is added
            // to the left margin instead of the right.
            val isRtl = scrollParent.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val extraLeft = if (isRtl) endInsetsWidth else 0
            val extraRight = if (isRtl) 0 else endInsetsWidth
            // Insets scale with travel. For example, 48 px of padding, no end inset and travel 0.6
            // give 28.8, which rounds to 29 px.
            val insetLeft = ((instance.horizontalPaddingPx + extraLeft) * remainingTravel).roundToInt()
            val insetRight =
                ((instance.horizontalPaddingPx + extraRight) * remainingTravel).roundToInt()
            if (instance.isTabletLayout) {
                val proxy = scrollParent.layoutParams as? ConstraintLayout.LayoutParams
                if (proxy != null) {
                    proxy.leftMargin = insetLeft
                    proxy.rightMargin = insetRight

                    val baseWidth = selectHeaderOutline.width
                    // The max width moves from the header's own width at zero travel to maxWidthPx
                    // at full travel. For example, 600 and 800 at half travel give 700.
                    proxy.matchConstraintMaxWidth = ((instance.maxWidthPx - baseWidth) * remainingTravel + baseWidth).roundToInt()
                    // The params are assigned back so the margin and width changes take effect.
                    scrollParent.layoutParams = proxy
                }
            } else {
                val params = scrollParent.marginLayoutParams
                if (params != null) {
                    params.leftMargin = insetLeft
                    params.rightMargin = insetRight
                    scrollParent.layoutParams = params
                }
            }

            // The header is shifted up by baseY, so in the phone example it is drawn 40 px higher.
            selectHeaderOutline.translationY = -baseY.toFloat()
        }
    }
}

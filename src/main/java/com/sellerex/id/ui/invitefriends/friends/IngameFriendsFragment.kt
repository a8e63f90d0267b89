/*
 * Shows the player's in-game friends as a scrolling list where each one can be sent a friend
 * request, have a received request accepted, or be opened as a public profile. On first view
 * creation, friendsLoader fetches the friends, and updateFriends turns them into sorted rows with
 * separators, an optional Facebook warning row and an add-all row. showFriends stores the result
 * in friends and hands it to FriendsAdapter, which binds each row type. Relationship callbacks
 * from the friends manager and add-button clicks rebuild the list through updateFriends. onStop
 * records every account loaded so far as seen.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.roundBottomCorners
import androidx.savedstate.roundTopCorners
import app.backdrop.PathIconDrawable
import com.android.billingclient.api.LandscapeLayoutCheck
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.play.core.assetpacks.TabHelpers
import com.google.android.play.core.assetpacks.CardRows
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import app.ui.util.PromiseHolder
import app.ui.util.RemoteConfigKey
import app.ui.util.afterLaidOut
import app.ui.util.marginLayoutParams
import dialogs.CollapsingHeadFragment
import dialogs.ConfirmationDialog
import dialogs.HeadFragment
import dialogs.LandscapeBackFragment
import dialogs.LoggedInHeadFragment
import dialogs.NavigationButtonsFragment
import dialogs.NavigationFragment
import dialogs.NicknameHeaderFragment
import display.density
import display.formatScid
import assets.AssetLoader
import app.asset.loadImageUrl
import app.ui.util.ImageLoader
import app.ingame.friends.AddAllClickHandler
import app.ingame.friends.AddAllRow
import app.ingame.friends.CollatorNameComparator
import app.ingame.friends.DisplayNameComparator
import app.ingame.friends.EmptyResultHolder
import app.ingame.friends.FbIconLayoutBinder
import app.ingame.friends.FbIconLayoutListener
import app.ingame.friends.FbWarningRow
import app.ingame.friends.FlaggedFirstComparator
import app.ingame.friends.FriendRow
import app.ingame.friends.IngameFriendsErrorHandler
import app.ingame.friends.NewFriendIndicatorBinder
import app.ingame.friends.NonFriendsLoader
import io.sentry.android.ndk.a_2
import java.lang.ref.WeakReference
import app.id.model.IngameFriendInfo
import app.id.model.PublicProfile
import app.profile2.ClientStateStore
import app.profile2.FriendsManager
import app.profile2.SocialAccountResultMapper
import app.asset.loadProfileImage
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import kotlin.math.roundToInt
class IngameFriendsFragment : CollapsingHeadFragment(), FriendsManager.FriendsListener {

    /**
     * Back-stack entry that opens this fragment as a modal page. It holds no state of its own, so
     * restoring it from a parcel just builds a new instance.
     */
    class BackStackEntry : BackStack.Entry() {

        override val isModal: Boolean = true
        override val fragmentClass: Class<out CollapsingHeadFragment> = IngameFriendsFragment::class.java

        /**
         * In landscape a back-only navigation fragment is used; otherwise the navigation-buttons
         * fragment is used.
         */
        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> =
            if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) LandscapeBackFragment::class.java
            else NavigationButtonsFragment::class.java

        /**
         * This gives the opposite result of the landscape check used for the navigation class, so
         * the entry is visible on back only in the non-landscape layout.
         */
        override fun isVisibleOnBack(mainActivity: MainActivity): Boolean =
            !LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")

        override fun computeWidth(
            mainActivity: MainActivity,
            windowWidth: Int,
            windowHeight: Int,
            headHeight: Int
        ): Int =
            HeadFragment.clampHeadHeight(windowWidth, windowHeight, headHeight)

        /**
         * Chooses the head fragment: the plain head in landscape, otherwise one of two head
         * variants depending on a resource check.
         */
        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> =
            if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) HeadFragment::class.java
            else if (a_2.r(mainActivity.resources)) LoggedInHeadFragment::class.java
            else NicknameHeaderFragment::class.java

        override fun getHeadOffset(
            mainActivity: MainActivity,
            windowWidth: Int,
            windowHeight: Int,
            headHeight: Int
        ): Int =
            HeadFragment.landscapeInsetTop(windowWidth, windowHeight, headHeight)

        /**
         * Adds a density-scaled extra height to the window height. For example, at density 2 the
         * extra is 128 px when the resource check passes and 300 px when it fails.
         */
        override fun computeHeight(
            mainActivity: MainActivity,
            windowWidth: Int,
            windowHeight: Int,
            headHeight: Int
        ): Int =
            (if (a_2.r(mainActivity.resources)) (64 * density).roundToInt() else (150 * density).roundToInt()) + windowHeight

        class EntryCreator : Parcelable.Creator<BackStackEntry> {

            override fun createFromParcel(parcel: Parcel): BackStackEntry =
                BackStackEntry()

            override fun newArray(size: Int): Array<BackStackEntry?> =
                arrayOfNulls(size)

        }

        override fun describeContents(): Int = 0

        /**
         * Nothing is written because createFromParcel rebuilds the entry without reading any data.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        companion object {

            @JvmField
            val CREATOR = EntryCreator()

        }

    }

    /**
     * Binds the list rows to their views by row type: friend rows, the add-all row, the Facebook
     * warning row and the error row. Clicks are routed back to the owning fragment through its
     * friends list, updateFriends, showFriends and friendsLoader.
     */
    class FriendsAdapter(
            context: Context,
            fragment: IngameFriendsFragment,
            initialList: List<ListItem>
    ) : FragmentRowAdapter<IngameFriendsFragment>(fragment, initialList) {

        /**
         * Held weakly so that pending asset callbacks do not keep the context alive after the
         * screen is gone.
         */
        private val contextRef = WeakReference(context)
        private val imageLoader: AssetLoader

        init {
            a_2.q(context.resources)

            // Wraps the shared asset loader so that only bitmap results reach the callback,
            // rewrapped with the current context's resources. If the asset is not a BitmapDrawable
            // or the context has been collected, the callback is never called.
            imageLoader = AssetLoader { key, callback ->
                SupercellId.sharedServices.assetLoader.loadAsset(key) { drawable, _ ->
                    (drawable as? BitmapDrawable)?.let { icon -> contextRef.get()?.let { context -> callback(BitmapDrawable(context.resources, icon.bitmap)) } }
                }
            }
        }

        override fun onBindItem(holder: ItemAdapter.ViewHolder?, itemWidth: Int, item: ListItem) {
            holder!!
            holder.containerView.apply {
                // Rounds the card corners of the friend container from the item width, so
                // neighbouring rows render as one rounded group.
                if (item is FriendRow) {
                    CardRows.d(findViewById<LinearLayout>(R.id.friendContainer), items.roundTopCorners(itemWidth), items.roundBottomCorners(itemWidth), 0, 0)
                    val profile = item.profile
                    // Accounts with a scid load their image through the profile. Others fall back
                    // to the image URL carried on the row.
                    if (profile.account.scid != null) {
                        findViewById<ShapeableImageView>(R.id.friendImageView).loadProfileImage(profile.image)
                    } else {
                        loadImageUrl(findViewById(R.id.friendImageView), item.imageUrl)
                    }

                    // The name falls back from the display name, to the formatted scid, to the raw
                    // app account. The gray colour below marks rows that have no display name.
                    findViewById<TextView>(R.id.friendNameLabel).text = item.displayName ?: item.profile.account.scid?.let(::formatScid) ?: item.appAccount
                    findViewById<TextView>(R.id.friendNameLabel).setTextColor(context.getColor(
                        if (item.displayName != null) R.color.black
                        else R.color.gray40))

                    // The second label shows the in-game username only when the row provides one
                    // that differs. Otherwise the label is hidden.
                    if (item.usernameIfDifferent != null) {
                        // The holder is referenced weakly, and its current item is compared later,
                        // because the icon loads asynchronously. By then the holder may have been
                        // recycled for another row, and the icon must not be added to that row's
                        // label.
                        val viewHolderRef = WeakReference(holder)
                        imageLoader.load("AppIcon_${SupercellId.sharedServices.gameInfo.game}.png") { bitmapDrawable ->
                            val boundHolder = viewHolderRef.get()
                            if (boundHolder?.item == item) {
                                // The split runs only after layout, because the line count and
                                // line ends are not known before the text has been measured.
                                findViewById<TextView>(R.id.friendPlayingNameLabel).afterLaidOut {
                                    findViewById<TextView>(R.id.friendPlayingNameLabel).let { label ->
                                        if (label.layout.lineCount > 1) {
                                            val lineEnd = label.layout.getLineEnd(0)
                                            val matches = Regex("""\w+""").findAll(label.text)
                                            // Picks the first word whose last index reaches the
                                            // end of the first line, falling back to the last
                                            // word. For example, if the first line ends at index
                                            // 10 and the words span 0..4 and 6..12, the second
                                            // word is chosen.
                                            val partBreak = matches.firstOrNull { match -> lineEnd <= match.range.endInclusive }
                                                    ?: matches.lastOrNull()
                                            if (partBreak != null) {
                                                val imageSpan = ImageSpan(bitmapDrawable)
                                                label.text = SpannableStringBuilder(label.text)
                                                        .apply {
                                                            // Replaces the character at the chosen word's last
                                                            // index with two newlines and attaches the game icon
                                                            // span to the second newline, so the icon sits on
                                                            // its own line inside the label.
                                                            replace(partBreak.range.endInclusive, partBreak.range.endInclusive + 1, "\n\n")
                                                            setSpan(imageSpan, partBreak.range.endInclusive + 1, partBreak.range.endInclusive + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                                        }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The text is set here, synchronously, while the icon split above only
                        // runs later in the callback, once the label has been laid out.
                        findViewById<TextView>(R.id.friendPlayingNameLabel).text = item.usernameIfDifferent
                        findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.friendPlayingNameLabel).visibility = View.GONE
                    }

                    findViewById<Button>(R.id.addButton).isEnabled = true
                    // The button stays enabled in every case. Only its alpha dims to 0.4 when no
                    // request was received and the profile blocks incoming requests.
                    findViewById<Button>(R.id.addButton).alpha =
                        if (profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived || !profile.blockIncomingFriendRequests) 1.0f
                        else .4f
                    findViewById<Button>(R.id.addButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click")
                        // Removes the clicked row from the list right away, before the request
                        // completes, by rebuilding the list from the remaining friend rows. The
                        // add-all count drops as a result.
                        fragment.friends
                                ?.mapNotNull { row -> row as? FriendRow }
                                ?.filterNot { row -> row.isSameItem(item) }
                                ?.let { rows -> fragment.updateFriends(rows) }
                        // A received request is accepted. Any other relationship gets a new
                        // request created for this single account.
                        val op =
                                if (item.profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived) SupercellId.sharedServices.friendsManager.acceptRequest(item.account)
                                else a_2.M(
                                        SupercellId.sharedServices.friendsManager.createRequests(listOf(item.account), null),
                                        SocialAccountResultMapper(item.account)
                                )

                        a_2.h(op, fragment, IngameFriendsErrorHandler(item))

                        // prevent double clicks
                        it.isEnabled = false
                    }

                    // Opens the public profile with the data already on hand from the row, so the
                    // profile page starts with the current name, image and relationship.
                    findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                        a_2.l(fragment)?.pushEntry(PublicProfileFragment.BackStackEntry(
                            null,
                            item.account,
                            profile.name,
                            profile.image,
                            profile.relationship,
                            profile.blockIncomingFriendRequests,
                            null), null)
                    }

                    findViewById<ImageView>(R.id.friendFbExclamationMark).setImageDrawable(PathIconDrawable.IconFactory.createExclamationMark(context))
                    // The Facebook badge needs both conditions: the friend came from Facebook and
                    // the remote config flag is on.
                    findViewById<ConstraintLayout>(R.id.friendFbIconContainer).visibility = if (item.isFacebookFriend && SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)) View.VISIBLE else View.GONE
                    // Shows the new-friend dot until updateFriends marks the account as seen in
                    // the stored client state.
                    findViewById<ImageView>(R.id.newFriendIndicator).visibility = if (!item.seen) View.VISIBLE else View.GONE
                } else if (item is AddAllRow) {
                    // A positive count means there are still friends to add, so the add-all button
                    // and the count title are shown.
                    if (item.friendsCount > 0) {
                        findViewById<WidthAdjustingMultilineButton>(R.id.addAllFriendsButton)?.let { button ->
                            button.visibility = View.VISIBLE
                            button.setOnClickListener {
                                val mainActivity = a_2.l(fragment)
                                SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click")
                                // The dialog is shown only when a main activity is available. The
                                // click is tracked either way.
                                if (mainActivity != null) {
                                    ConfirmationDialog.Builder(
                                        "account_ingame_friend_dialog_add_all_heading",
                                        "account_ingame_friend_dialog_add_all_ok",
                                        "account_ingame_friend_dialog_add_all_cancel"
                                    ).apply {
                                        this.titleStringPair = "game" to SupercellId.sharedServices.gameInfo.getInstantGameLocalizedName()
                                    }.build().apply {
                                        // Confirming the dialog hands the adapter to the add-all
                                        // handler.
                                        onOkClick = AddAllClickHandler(this@FriendsAdapter)
                                    }.also { dialog ->
                                        mainActivity.showDialog(dialog, "popupDialog")
                                    }
                                }
                            }
                        }
                        findViewById<ImageView>(R.id.allSentIconView)?.visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.friendsToAddView)?.setTextKeyWithReplacements("account_ingame_friend_add_all_title", arrayOf("count" to item.friendsCount.toString()), null)
                    } else {
                        findViewById<WidthAdjustingMultilineButton>(R.id.addAllFriendsButton)?.visibility = View.GONE
                        findViewById<ImageView>(R.id.allSentIconView)?.visibility = View.VISIBLE
                        // With nothing left to add, the title tells apart "all added" (friends
                        // existed earlier) from "none to add" (friends never existed), using
                        // friendsDidExist from updateFriends.
                        findViewById<TextView>(R.id.friendsToAddView)?.setTextKey(if (item.friendsDidExist) "account_ingame_friend_all_added_title" else "account_ingame_friend_none_to_add_title", null)
                    }
                } else if (item == FbWarningRow) {
                    findViewById<ImageView>(R.id.fbExclamationMark).setImageDrawable(PathIconDrawable.IconFactory.createExclamationMark(context))
                    findViewById<TextView>(R.id.messageTextView).setTextKey("account_ingame_friend_fb_${SupercellId.sharedServices.gameInfo.game}")
                } else if (item is ErrorRow) {
                    val errorContainer = findViewById<LinearLayout>(R.id.errorContainer)
                    // Removes the error container's top margin so the error sits at the top of the
                    // list.
                    errorContainer.marginLayoutParams?.topMargin = 0
                    errorContainer.requestLayout()

                    findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click")
                        // Passing null switches the screen to the progress spinner before the
                        // friends are requested again. The loader's callbacks then replace the
                        // list or show the error again.
                        fragment.showFriends(null)
                        fragment.friendsLoader.bindPromise(a_2.N(SupercellId.sharedServices.friendsManager.getFriends(), NonFriendsLoader))
                    }
                }
            }
        }

        /**
         * Rows of different types share this adapter with different layouts, so each layout binder
         * is attached only when every view it needs exists in the inflated layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemAdapter.ViewHolder =
            super.onCreateViewHolder(parent, viewType).also { holder ->
                holder.containerView.run {
                    if (findViewById<ImageView>(R.id.newFriendIndicator) != null && findViewById<ShapeableImageView>(R.id.friendImageView) != null) {
                        afterLaidOut(NewFriendIndicatorBinder(holder))
                    }

                    if (findViewById<ImageView>(R.id.fbExclamationMark) != null && findViewById<ImageView>(R.id.fbIcon) != null) {
                        afterLaidOut(FbIconLayoutBinder(holder))
                    }

                    if (findViewById<ConstraintLayout>(R.id.friendFbIconContainer) != null && findViewById<ImageView>(R.id.friendFbExclamationMark) != null && findViewById<ImageView>(R.id.friendFbIcon) != null) {
                        findViewById<ConstraintLayout>(R.id.friendFbIconContainer).addOnLayoutChangeListener(FbIconLayoutListener(holder))
                    }
                }
            }
    }

    /**
     * Lazily created map from view id to view. It is cleared when the view is destroyed, so views
     * from an old hierarchy are never returned.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The collapse distance equals the shadow height. For example, at density 3 the header
     * collapses over 60 px.
     */
    private val toolbarShadowHeight = 20 * density
    /**
     * The current list of rows, or null while nothing has loaded yet. showFriends sets it, and
     * updateFriends, the adapter and the relationship callbacks read it.
     */
    internal var friends: List<ListItem>? = null

    /**
     * Keeps every account loaded during this fragment's life, in insertion order and without
     * duplicates. onStop passes it to the client state store as seen.
     */
    private val addedAccounts = LinkedHashSet<String>()

    override fun getRecyclerView(): RecyclerView? =
        findCachedView(R.id.friendsList) as RecyclerView?

    override fun getHeaderView(): View? =
        findCachedView(R.id.toolbar_wrapper) as RelativeLayout?

    override fun getCollapseDistance(): Float =
        toolbarShadowHeight

    override fun getFadingViews(): List<View> =
        listOfNotNull(
                findCachedView(R.id.toolbar_background),
                findCachedView(R.id.toolbar_shadow))

    /**
     * The success callback builds FriendRows with seen set to false, and updateFriends then marks
     * the seen ones. A failure replaces the list with a single error row.
     */
    private val friendsLoader = PromiseHolder<List<IngameFriendInfo>>({ ingameFriends ->
        updateFriends(ingameFriends.map { FriendRow(it.appAccount, it.username, it.realname, it.imageUrl, it.facebookFriend, it.profile, false) })
    }, { error ->
        showFriends(listOf(ErrorRow(NormalizedError.fromException(error))))
    })

    /**
     * Returns null without caching when the fragment has no view yet. A null lookup result is
     * cached, but because the null check runs first, the lookup is repeated on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * A null list shows the spinner and hides the list. A non-null list, even an empty one, does
     * the reverse. The adapter is then given the same value.
     */
    private fun showFriends(friends: List<ListItem>?) {
        // Show placeholder if we have no friends yet
        if (friends == null) {
            getRecyclerView()?.visibility = View.INVISIBLE
            findCachedView(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            getRecyclerView()?.visibility = View.VISIBLE
            findCachedView(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        this.friends = friends
        (getRecyclerView()?.adapter as? FriendsAdapter)?.submitData(friends)
    }

    /**
     * Builds the full row list: marks seen friends, sorts them, adds separators, then appends the
     * optional Facebook warning row and the add-all row.
     */
    internal fun updateFriends(ingameFriends: List<FriendRow>) {
        val seenFriends = SupercellId.sharedServices.clientStateStore.value?.seenInGameFriends ?: emptySet()

        // Update addedAccounts to include all of loaded friends' accounts so when
        // the fragment stops, we can set these accounts as seen in ClientState.
        addedAccounts.plusAssign(ingameFriends.map { friend -> friend.appAccount })

        // friendsExist stays true once any friend was present, even after every row is removed.
        // For example, after three friends are added one by one, the last rebuild gives
        // AddAllRow(0, true), which shows the "all added" title.
        val prevAddAllRow = friends?.firstOrNull { friend -> friend is AddAllRow } as? AddAllRow
        val friendsExist = ingameFriends.isNotEmpty() ||
                (prevAddAllRow != null && prevAddAllRow.friendsDidExist)

        val friendsWithNewFriendIndicator = ingameFriends.map { friend ->
            if (friend.appAccount in seenFriends) {
                friend.copy(seen = true)
            } else {
                friend
            }
        }

        val collator = SupercellId.sharedServices.gameInfo.collator
        // sortedWith is stable, so the last comparator is the primary order. Flagged rows come
        // first, then collator order, then display-name order for ties.
        val sortedFriends = friendsWithNewFriendIndicator
                .sortedWith(DisplayNameComparator)
                .sortedWith(CollatorNameComparator(collator))
                .sortedWith(FlaggedFirstComparator)

        val fbWarningVisible = sortedFriends.any { it.isFacebookFriend } &&
                SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)
        // The add-all row is always present. The Facebook warning row is added only when some
        // friend is from Facebook and the remote flag is on.
        val additionalItems = listOfNotNull<ListItem>(
                if (fbWarningVisible) FbWarningRow else null,
                AddAllRow(sortedFriends.size, friendsExist))

        // Every friend row after the first one is preceded by a separator row
        val list = sortedFriends
                .withIndex()
                .flatMap {
                    // For example, friends A, B, C become A, separator, B, separator, C, followed
                    // by the extra rows.
                    if (it.index == 0) {
                        listOf<ListItem>(it.value)
                    } else {
                        listOf<ListItem>(EmptyResultHolder.EMPTY, it.value)
                    }
                }

        showFriends(list + additionalItems)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View? =
        inflater.inflate(R.layout.fragment_ingame_friends, parent, false)

    override fun onStop() {
        // The seen accounts are saved before super.onStop, while the fragment is still fully
        // started.
        SupercellId.sharedServices.clientStateStore.update(ClientStateStore.ClientStateAction.SawIngameFriends(addedAccounts))
        super.onStop()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onProfileChanged(profile: PublicProfile) {
        onRelationshipChanged(profile.account, profile.relationship)
    }

    /**
     * Any relationship other than Strangers or a received request (such as a sent request or a
     * friendship) removes the account's row. For those two, the row stays and its profile is
     * copied with the new relationship, which updates the add button's alpha and click action.
     */
    override fun onRelationshipChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        if (relationship !is IdRelationshipStatus.Strangers && relationship !is IdRelationshipStatus.Acquaintance.RequestReceived) {
            friends
                    ?.mapNotNull { it as? FriendRow }
                    ?.filterNot { it.account == account }
                    ?.let { updateFriends(it) }
        } else {
            friends
                    ?.mapNotNull { row ->
                        (row as? FriendRow)?.let {
                            if (it.account == account) {
                                it.copy(profile = it.profile.copy(relationship = relationship))
                            } else {
                                it
                            }
                        }
                    }
                    ?.let { updateFriends(it) }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // The game-name callback holds the fragment only weakly, so a late callback after the
        // fragment is gone does nothing.
        val weakSelf = WeakReference(this)
        super.onViewCreated(view, bundle)
        SupercellId.sharedServices.gameInfo.gameLocalizedName { game ->
            weakSelf.get()?.run {
                (findCachedView(R.id.toolbar_title) as TextView?)?.setTextKeyWithReplacements("account_invite_friends_ingame_title", arrayOf("game" to game), null)
                TabHelpers.h(findCachedView(R.id.toolbar_tabs) as SubPageTabLayout?, "account_invite_friends_ingame_title", "game" to game)
            }
        }
        // friends may already be set when the view is recreated for a fragment instance that
        // loaded before. In that case the list is shown at once instead of the spinner.
        if (friends == null) {
            getRecyclerView()?.visibility = View.INVISIBLE
            findCachedView(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            getRecyclerView()?.visibility = View.VISIBLE
            findCachedView(R.id.progressBar)?.visibility = View.INVISIBLE
        }

        getRecyclerView()?.setHasFixedSize(true)
        getRecyclerView()?.layoutManager = LinearLayoutManager(context)
        // The adapter starts from the kept rows, so a recreated view shows the previous list
        // without loading again.
        getRecyclerView()?.adapter = FriendsAdapter(view.context, this, friends ?: emptyList())

        SupercellId.sharedServices.friendsManager.addListener(this)
        // Loading starts only when no rows exist yet. Recreated views reuse the list and rely on
        // listener callbacks for updates.
        if (friends == null) {
            friendsLoader.bindPromise(a_2.N(SupercellId.sharedServices.friendsManager.getFriends(), NonFriendsLoader))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is destroyed so that findCachedView looks up fresh views in the next
        // view hierarchy.
        clearViewCache()
    }

}

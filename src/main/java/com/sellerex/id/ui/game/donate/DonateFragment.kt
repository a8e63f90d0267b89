/*
 * Shows the friends to whom the user can give a season pass for one game, with a header row that
 * counts the passes left. Two store subscriptions feed the screen: shop updates are filtered into
 * donateState, and friend updates become FriendRow lists that reach friendsResult through
 * stateSink, first without and then with in-game nicknames. Each update calls refreshRows, which
 * builds the row list only once both inputs exist and pushes it to FriendsAdapter. onViewCreated
 * subscribes before it starts the loads, and onDestroyView unsubscribes the same lambda instances.
 * BackStackEntry carries the game system and picks the head and navigation layout for the current
 * screen shape.
 */
package com.sellerex.id.ui.game.donate

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.backStackEntry
import com.android.billingclient.api.LandscapeLayoutCheck
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.play.core.assetpacks.TabHelpers
import com.google.android.play.core.assetpacks.CardRows
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.IdSystem
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.asset.setImageKey as setAssetImage
import app.asset.loadProfileImage as setProfileImage
import app.asset.setTextKey
import app.asset.setTextKeyWithParams
import display.Density
import display.formatScid
import app.donate.DonateErrorHandler
import app.donate.FriendRow
import app.donate.HeaderRow
import app.donate.NameCollatorComparator
import app.donate.NameComparator
import app.donate.countSeasonPasses
import app.donate.EMPTY as divider
import app.donate.hasSeasonPass
import app.id.model.FriendInfo
import app.id.model.Friends
import account.linking.SharedProfile
import com.sellerex.id.ui.game.DrawableCallbackAdapter
import app.profile2.ShopData as ShopState
import app.gamelist.filterPasses as filterSeasonPassData
import app.ui.util.Either
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import app.ui.util.PromiseHolder
import app.ui.util.marginLayoutParams
import app.ui.util.setPaddingInsetUpdater
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import dialogs.CollapsingHeadFragment
import dialogs.HeadFragment
import dialogs.LandscapeBackFragment
import dialogs.LoggedInHeadFragment
import dialogs.NavigationButtonsFragment
import dialogs.NavigationFragment
import dialogs.NicknameHeaderFragment
import io.sentry.android.ndk.a_2
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Observable

/**
 * Holds the screen state in three nullable fields that start as null and are filled by the store
 * observers; rows stays null, and the spinner stays up, until both donateState and friendsResult
 * are set.
 */
class DonateFragment : CollapsingHeadFragment() {

    /**
     * Shop state already passed through filterSeasonPassData for this fragment's system; it is
     * read by refreshRows and by the adapter's header and button lambdas.
     */
    var donateState: ShopState? = null
    /**
     * Left holds the sorted friend rows and Right holds the error of the last friends load; it is
     * only written by donateObserver's first pass and by stateSink.
     */
    var friendsResult: Either<List<FriendRow>, NormalizedError>? = null
    /**
     * Last list built by refreshRows; it is also the initial data handed to FriendsAdapter in
     * onViewCreated.
     */
    var rows: List<ListItem>? = null

    /** By how many pixels should the toolbar collapse. */
    override fun getCollapseDistance(): Float = 20 * Density.scale

    /*
     * State
     */

    val system: IdSystem? by lazy {
        (this.backStackEntry as BackStackEntry?)?.system
    }

    /**
     * Kept as a field so that onDestroyView can pass this same instance to unsubscribe. It does
     * nothing when no system is known, and a null shop state clears donateState.
     */
    val friendsObserver: (ShopState?) -> Unit = { shopState ->
        system?.name?.let { system ->
            donateState = shopState?.filterSeasonPassData(system)
            // The rows are rebuilt as well because a shop error turns the whole list into one
            // ErrorRow.
            refreshRows()

            val friendsList = view?.findViewById<RecyclerView>(R.id.friendsList)
            val adapter = friendsList?.adapter
            (adapter as? FriendsAdapter)?.notifyItemsChanged()
        }
    }

    /**
     * Also kept as a field for unsubscribe. A null value is ignored through the early return, and
     * both branches end in stateSink, so friendsResult gets its final value in one place.
     */
    val donateObserver: (Either<Friends, NormalizedError>?) -> Unit = { friends ->
        system?.name?.let { systemName ->
            when (val friends = friends ?: return@let) {
                is Either.Left -> {
                    // Friends without an account id are dropped here, so buildFriendRows never
                    // receives one; its mapNotNull guard is only a second check.
                    val donateFriends = friends.value.friends.filter { friend ->
                        // Keep friends with an account id who play this game.
                        friend.account.scid != null &&
                        systemName in friend.connectedSystems
                    }

                    // Rows without nicknames are shown at once, but only when nothing is listed
                    // yet, so a later friends update keeps the current rows until the
                    // profile-based rows arrive.
                    if (friendsResult?.leftValue().isNullOrEmpty()) {
                        val rows = buildFriendRows(donateFriends, emptyList(), systemName)
                        friendsResult = Either.Left<List<FriendRow>, NormalizedError>(rows)

                        refreshRows()
                    }

                    // Load the friends' profiles to add their game nicknames to the rows.
                    val profilesPromise =
                            SupercellId.sharedServices.profiles.fetchProfilesForItems(ArrayList(donateFriends))
                    // On success every friend's row is rebuilt with the nickname from their shared
                    // profile for this game.
                    val mappedProfilesPromise = a_2.M(profilesPromise) { profiles: List<SharedProfile> ->
                        Either.Left<List<FriendRow>, NormalizedError>(buildFriendRows(donateFriends, profiles, systemName))
                    }
                    // When the profile fetch fails with an exception, the rows are still
                    // delivered, only without nicknames, so the list does not fall back to an
                    // error.
                    val finalProfilesPromise =
                            a_2.w(mappedProfilesPromise) { _: Exception ->
                                Either.Left<List<FriendRow>, NormalizedError>(buildFriendRows(donateFriends, emptyList(), systemName))
                            }
                    // Whatever value the promise chain produces is handled by stateSink's first
                    // lambda.
                    stateSink.bindPromise(finalProfilesPromise)
                }
                is Either.Right -> {
                    // The error is passed on through the bound promise.
                    val donateFriendsPromise = CompletableDeferred<Either<List<FriendRow>, NormalizedError>>(Either.Right(friends.value))
                    // An already completed deferred lets the error take the same stateSink path as
                    // a success, and refreshRows then shows a single ErrorRow.
                    stateSink.bindPromise(donateFriendsPromise)
                }
            }
        }
    }

    /**
     * The first lambda stores the delivered result and rebuilds the rows; the second lambda is
     * empty.
     */
    val stateSink = PromiseHolder<Either<List<FriendRow>, NormalizedError>>({ result ->
        friendsResult = result
        refreshRows()
    }, { })

    /**
     * Turns friends and their shared profiles into sorted FriendRows for one game. Profiles are
     * matched by scid; if two profiles share a scid, associateBy keeps the last one. A friend
     * without a matching profile, or whose profile has no connected system for this game, gets a
     * null nickname.
     */
    internal fun buildFriendRows(
        friends: List<FriendInfo>,
        profiles: List<SharedProfile>,
        game: String
    ): List<FriendRow> {
        // An empty profile list gives an empty map, so every row gets a null nickname.
        val profilesByAccount = profiles.associateBy { it.scid }
        val friendRows = friends.mapNotNull { friend ->
            friend.account.scid?.let { scid ->
                val connectedSystem = profilesByAccount[scid]?.connectedSystems
                        ?.firstOrNull { it.game == game }
                // The nickname comes from the first connected system whose game equals the given
                // game name.
                FriendRow(scid, friend.name, friend.image, friend.relationship, connectedSystem?.nickname)
            }
        }
        // The collator comes from shared config, so the order follows whatever collator is
        // configured there.
        val collator = SupercellId.sharedServices.config.collator
        // sortedWith is stable, so the second sort decides the final order and the collator is
        // the main key. Friends that the collator ranks equal keep the NameComparator order from
        // the first sort.
        return friendRows.sortedWith(NameComparator).sortedWith(NameCollatorComparator(collator))
    }

    /**
     * Both lookups return null once the view is gone; getHeaderView gives the toolbar wrapper as
     * the header view.
     */
    override fun getRecyclerView(): RecyclerView? = view?.findViewById(R.id.friendsList)
    override fun getHeaderView(): View? = view?.findViewById<FrameLayout>(R.id.toolbar_wrapper)

    /*
     * Fragment lifecycle
     */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the container attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_donate, container, false)
    }

    /*
     * Rows
     */

    fun refreshRows() {
        // Local copies let the smart casts in the checks below hold for these mutable fields.
        val friendsResult = friendsResult
        val donateState = donateState
        // Case order: null until both inputs exist, then a friends error, then a shop error, else
        // the normal list. A friends error is shown even when the shop also failed.
        val rows: List<ListItem>? = if (friendsResult == null || donateState == null) {
            null
        } else if (friendsResult is Either.Right) {
            // The whole list is replaced by one error row.
            listOf(ErrorRow(friendsResult.value))
        } else (donateState.shopItems.let { donateError ->
            if (donateError is Either.Right) {
                listOf(ErrorRow(donateError.value))
            } else {
                // HeaderRow is appended after the friends, so it is always the last item.
                val headerRows = listOf(HeaderRow)
                // With an empty friend list only the header row is shown.
                val friends: List<ListItem> = friendsResult.leftValue() ?: emptyList()
                // Put a divider between neighbouring rows that are not errors.
                val friendsRows = ArrayList<ListItem>()
                // Example: friends A, B and C give A, divider, B, divider, C, and then the header.
                // A divider is never placed first, and never next to an ErrorRow on either side.
                friends.forEachIndexed { index, row ->
                    if (index != 0 && row !is ErrorRow && friendsRows.lastOrNull() !is ErrorRow) {
                        friendsRows.add(divider)
                    }
                    friendsRows.add(row)
                }
                friendsRows + headerRows
            }
        })
        // Stored before the views are touched, so onViewCreated can build the adapter from it even
        // when there is no view to update.
        this.rows = rows

        val progressOverlay = view?.findViewById<View>(R.id.progressBar)
        // Null rows mean a load is still pending, so the list is hidden and the progress overlay
        // is shown; any built list, even one that holds only an error, swaps the two.
        if (rows == null) {
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
            progressOverlay?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
            progressOverlay?.visibility = View.INVISIBLE
        }

        // The cast skips the update before the adapter has been set in onViewCreated.
        val adapter = view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter
        (adapter as? FriendsAdapter)?.submitData(rows)
    }

    /**
     * Both lambdas are removed before super so that no store update reaches a fragment whose view
     * is gone.
     */
    override fun onDestroyView() {
        SupercellId.sharedServices.shopStore.unsubscribe(friendsObserver)
        SupercellId.sharedServices.friendsStore.unsubscribe(donateObserver)
        super.onDestroyView()
    }

    /**
     * With no system there is nothing to show, so a generic error is raised, and its callback pops
     * the entry or dismisses it.
     */
    override fun onResume() {
        super.onResume()
        if (this.system == null) {
            a_2.l(this)?.run {
                showErrorMessage("generic") {
                    a_2.l(this@DonateFragment)?.popBackOrDismiss()
                }
            }
        } else {
            // The null check just above makes this non-null assertion hold.
            val system = this.system!!
            // The screen name includes the system's display name, so each game is tracked as its
            // own screen.
            SupercellId.sharedServices.analytics.trackScreenView("Donate ${system.displayName}")
        }
    }

    /**
     * Does all of its setup only when a system is known; onResume reports the null case. The order
     * matters: rows are built before the adapter is created from them, and the stores are
     * subscribed before refresh and getFriends run, so the first results reach the observers.
     */
    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (this.system != null) {
            system?.let { system ->
                val titleKey = "account_donate_title_${system.name}_${"SEASON_PASS".toLowerCase(Locale.ENGLISH)}"
                // For a system named foo this key is account_donate_title_foo_season_pass;
                // lowercasing with Locale.ENGLISH keeps the key the same on every device locale.
                TabHelpers.h(requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs), titleKey)

                // Friends list
                refreshRows()
                // The list size does not depend on item content, so RecyclerView can skip relayout
                // when items change.
                requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)
                // Fails early when the fragment is not attached.
                requireContext()
                requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager = LinearLayoutManagerWrapper()
                // The adapter keeps this system for icon file names and analytics labels.
                requireView().findViewById<RecyclerView>(R.id.friendsList).adapter =
                        FriendsAdapter(this, rows ?: emptyList(), system)

                // Observe changes
                SupercellId.sharedServices.shopStore.subscribe(friendsObserver)
                // friendsObserver is subscribed to the shop store and donateObserver to the
                // friends store; onDestroyView removes them the same way.
                SupercellId.sharedServices.friendsStore.subscribe(donateObserver)

                // Trigger initial load
                SupercellId.sharedServices.shopStore.refresh()
                // Both loads start together; refreshRows waits until both have answered before the
                // list is shown.
                SupercellId.sharedServices.friendsStore.getFriends()
            }
        }
    }

    /**
     * Binds the header, friend and error rows. Friend rows and the header store an update lambda
     * on their holder and also run it once at bind time, so the buttons and count match
     * donateState when the row is bound.
     */
    class FriendsAdapter(
            fragment: DonateFragment,
            rows: List<ListItem>,
            val system: IdSystem) :
            FragmentRowAdapter<DonateFragment>(fragment, rows) {

        /**
         * Shared asset service used to load the game's app icon for rows with a nickname.
         */
        val iconLoader = SupercellId.sharedServices.assets

        override fun onBindItem(
            viewHolder: ItemAdapter.ViewHolder?,
            position: Int,
            item: ListItem
        ) {
            // This throws if the adapter passes no holder.
            val itemView = viewHolder!!.containerView
            // Header and friend rows both build their asset and text keys from this name.
            val game = fragment.system?.name ?: ""
            // The header is matched by equality because HeaderRow is one shared object.
            if (item == HeaderRow) {
                // Example: 0 passes gives the no_more key, 1 gives count_one, and 3 gives the
                // plain count key with count set to 3. With no shop state the count is 0.
                val updateTitle = { _: Observable?, _: Any? -> // Update the donate label
                    val count =
                            fragment.donateState?.let { countSeasonPasses(it, game) } ?: 0
                    val titleKey = when (count) {
                        0 -> "account_donate_no_more_${game}_${"SEASON_PASS".toLowerCase(Locale.ENGLISH)}"
                        1 -> "account_donate_count_one_${game}_${"SEASON_PASS".toLowerCase(Locale.ENGLISH)}"
                        else -> "account_donate_count_${game}_${
                            "SEASON_PASS".toLowerCase(Locale.ENGLISH)
                        }"
                    }
                    itemView.findViewById<TextView>(R.id.donateLabel).setTextKeyWithParams(titleKey,
                            arrayOf(Pair("count", count.toString())), null)
                }
                // The listener is replaced on each bind, so a recycled holder never keeps another
                // row's lambda.
                viewHolder.updateListener = updateTitle
                // Runs once right away so the label is filled at bind time.
                updateTitle(null, null)
            } else {
                when (item) {
                    is FriendRow -> {
                        // --------------------
                        // Friend
                        val friend = item

                        // Round the corners next to dividers and list ends
                        val roundTop = position == 0 || items[position - 1] != divider
                        // Example with A, divider, B, divider, C, header: A gets top true and
                        // bottom false, B gets both false, and C gets top false and bottom true,
                        // because the header after C is not a divider.
                        val roundBottom = position == items.size - 1 || items[position + 1] != divider
                        CardRows.d(itemView.findViewById<LinearLayout>(R.id.friendContainer),
                                roundTop, roundBottom, 0, 0)

                        // Image
                        itemView.findViewById<ShapeableImageView>(R.id.friendImageView)
                                .setProfileImage(friend.image)

                        // Name
                        itemView.findViewById<TextView>(R.id.friendNameLabel).run {
                            // When there is no name, the formatted account id is shown instead, in
                            // gray40 rather than black.
                            text = friend.name ?: friend.scid?.let { formatScid(it) }
                            setTextColor(itemView.context.getColor(if (friend.name == null) {
                                R.color.gray40
                            } else {
                                R.color.black
                            }))
                        }

                        // Game name
                        val gameNickname = friend.gameNickname
                        // The icon and nickname block only appears when a shared profile supplied
                        // a nickname for this game.
                        if (gameNickname != null) {
                            // The loader answers later; the weak reference does not keep the
                            // holder alive, and the item check stops a holder that has since been
                            // bound to another row from getting this icon.
                            val viewHolderReference = WeakReference(viewHolder)
                            val updateIcon = { appIcon: Drawable ->
                                val holder = viewHolderReference.get()
                                if (holder != null && holder.item == item) {
                                    itemView.findViewById<ImageView>(R.id.gameIconView)
                                            .setImageDrawable(appIcon)
                                }
                            }
                            // The icon file name depends only on the adapter's system, so every
                            // row loads the same asset.
                            val iconFilename = "AppIcon_${system.name}.png"
                            iconLoader.loadAsset(iconFilename,
                                    DrawableCallbackAdapter(updateIcon))
                            itemView.findViewById<TextView>(R.id.friendPlayingNameLabel).text =
                                    gameNickname
                            itemView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility =
                                    View.VISIBLE
                        } else {
                            itemView.findViewById<LinearLayout>(R.id.gameNameContainer).visibility =
                                    View.GONE
                        }

                        // Container tap
                        itemView.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                            // Opens the friend's public profile with their scid, name, image and
                            // relationship.
                            a_2.l(fragment)?.run {
                                // Open profile
                                pushEntry(PublicProfileFragment.BackStackEntry(
                                        null,
                                        friend.scid?.let { IdSocialAccount.Scid(it) },
                                        friend.name,
                                        friend.image,
                                        friend.relationship,
                                        false,
                                        null,
                                        false
                                ), null)
                            }
                        }

                        // Donate
                        itemView.findViewById<Button>(R.id.donateButton).setOnClickListener {
                            // The donation runs only after the confirm callback, and it stops
                            // there when the friend has no scid.
                            a_2.l(fragment)?.run {
                                confirmDonation(system.name,
                                        friend.name ?: "", system.displayName) {
                                    // Donate Season Pass
                                    val f = fragment
                                    // With no scid the callback returns before any store call is
                                    // made.
                                    val friendScid = friend.scid ?: return@confirmDonation
                                    f.system?.name?.let { game ->
                                        a_2.h(SupercellId.sharedServices.shopStore.donate(game,
                                                friendScid), f, DonateErrorHandler)
                                    }
                                }
                            }
                        }

                        // The pending icon depends only on the game, so it is set at bind time and
                        // not in updateButtons.
                        run {
                            // Pending icon
                            itemView.findViewById<ImageView>(R.id.donatePendingIcon)
                                    .setAssetImage("pass_${game}.png", true)
                        }

                        // Enabled means at least one pass is left to give. Exactly one group is
                        // visible: the button with its separator, or the pending label with its
                        // icon, which show once the shop state reports that this friend already
                        // has a pass.
                        val updateButtons = { _: Observable?, _: Any? ->
                            val canDonate =
                                    (fragment.donateState?.let { countSeasonPasses(it, game) }
                                            ?: 0) > 0
                            val alreadyDonated = friend.scid?.let { scid -> fragment.donateState?.let { hasSeasonPass(it, game, scid) } } ?: false

                            itemView.findViewById<Button>(R.id.donateButton).isEnabled = canDonate
                            itemView.findViewById<Button>(R.id.donateButton).visibility =
                                    if (alreadyDonated) {
                                        View.GONE
                                    } else {
                                        View.VISIBLE
                                    }
                            itemView.findViewById<View>(R.id.buttonSeparator).visibility =
                                    if (alreadyDonated) {
                                        View.GONE
                                    } else {
                                        View.VISIBLE
                                    }
                            itemView.findViewById<TextView>(R.id.donatePending).visibility =
                                    if (alreadyDonated) {
                                        View.VISIBLE
                                    } else {
                                        View.GONE
                                    }
                            itemView.findViewById<ImageView>(R.id.donatePendingIcon).visibility =
                                    if (alreadyDonated) {
                                        View.VISIBLE
                                    } else {
                                        View.GONE
                                    }
                        }
                        // Replacing the listener keeps header and friend rows from sharing an old
                        // lambda when holders are reused.
                        viewHolder.updateListener = updateButtons
                        updateButtons(null, null)
                    }
                    is ErrorRow -> {
                        // Error container positioning and margins
                        itemView.setPaddingInsetUpdater(12, R.id.body, false)
                        // Top margin is cleared and bottom margin set to the list's horizontal
                        // padding; requestLayout makes the new margins take effect.
                        val errorContainer = itemView.findViewById<LinearLayout>(R.id.errorContainer)
                        errorContainer.marginLayoutParams?.topMargin = 0
                        errorContainer.marginLayoutParams?.let { lp ->
                            lp.bottomMargin = errorContainer.context.resources
                                    .getDimensionPixelSize(R.dimen.list_padding_horizontal)
                        }
                        errorContainer.requestLayout()

                        // On retry tap
                        itemView.findViewById<WidthAdjustingMultilineButton>(
                                R.id.errorRetryButton).setOnClickListener {
                            // The retry tap is tracked under the same name used for the screen
                            // view.
                            SupercellId.sharedServices.analytics.trackEvent(
                                    "Donate ${system.displayName}", "click")

                            fragment.apply {
                                // Initiate refresh
                                SupercellId.sharedServices.shopStore.refresh()
                                // Retry starts the same two loads as the first setup; the results
                                // come back through the observers that are still subscribed.
                                SupercellId.sharedServices.friendsStore.getFriends()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Back stack entry for this screen. The system field is the only state written to the parcel.
     */
    data class BackStackEntry(
            val system: IdSystem?) : BackStack.Entry(), KParcelable {

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    // Reads the single field that writeToParcel writes, using IdSystem's class
                    // loader for the nested parcelable.
                    return BackStackEntry(source.readParcelable(IdSystem::class.java.classLoader))
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * The entry is always modal.
         */
        override val isModal: Boolean = true

        override val fragmentClass: Class<out CollapsingHeadFragment> =
                DonateFragment::class.java

        /**
         * Landscape, as the check decides it, gets the back-only navigation, and otherwise the
         * button navigation.
         */
        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> {
            // The same LandscapeLayoutCheck.c check also drives isVisibleOnBack and getHeadClass. Keep the three in
            // step.
            return if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) {
                LandscapeBackFragment::class.java
            } else {
                NavigationButtonsFragment::class.java
            }
        }

        override fun computeHeight(
            mainActivity: MainActivity,
            minHeight: Int,
            maxHeight: Int,
            contentHeight: Int
        ): Int {
            // Height is delegated, with the min, max and content heights passed through unchanged.
            return HeadFragment.landscapeInsetTop(minHeight, maxHeight, contentHeight)
        }

        override fun isVisibleOnBack(mainActivity: MainActivity): Boolean {
            // Returns the opposite of the landscape check, so the entry is visible on back only in
            // the non-landscape case.
            return !LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")
        }

        /**
         * In landscape the plain HeadFragment is used; otherwise a_2.r on the resources picks
         * between the logged-in head and the nickname header.
         */
        override fun getHeadClass(activity: MainActivity): Class<out CollapsingHeadFragment> {
            return if (LandscapeLayoutCheck.c(activity, "mainActivity", "mainActivity.resources")) {
                HeadFragment::class.java
            } else {
                if (a_2.r(activity.resources)) {
                    LoggedInHeadFragment::class.java
                } else {
                    NicknameHeaderFragment::class.java
                }
            }
        }

        override fun getHeadOffset(
            mainActivity: MainActivity,
            screenWidth: Int,
            screenHeight: Int,
            headHeight: Int
        ): Int {
            // Adds a fixed offset to the screen height; at a density scale of 2, the first case
            // gives 128 plus screenHeight and the second 300 plus screenHeight.
            return (if (a_2.r(mainActivity.resources)) {
                (64 * Density.scale).roundToInt()
            } else {
                (150 * Density.scale).roundToInt()
            }) + screenHeight
        }

        override fun computeWidth(
            mainActivity: MainActivity,
            minWidth: Int,
            maxWidth: Int,
            contentWidth: Int
        ): Int {
            // Width is delegated to HeadFragment.clampHeadHeight with the width bounds and content
            // width.
            return HeadFragment.clampHeadHeight(minWidth, maxWidth, contentWidth)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes only the system; createFromParcel reads it back in the same single step.
            dest.writeParcelable(system, flags)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}

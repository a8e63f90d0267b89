/*
 * Shows one game's detail screen as a single RecyclerView list, built from the profile and game
 * name in the back-stack entry, from remote-config lists, from the inventory store and from the
 * friends store. onViewCreated builds the first row list, installs GameAdapter and subscribes two
 * store listeners. Each listener updates fragment fields (game, friendsPlayingCount, friendRows)
 * and calls refreshList, which recomputes the rows and submits them to the adapter. The listeners
 * also call the adapter's notifyItemsChanged, because per-holder update closures read those
 * fields. onDestroyView cancels scope and unsubscribes both listeners, so subscriptions last only
 * as long as the view, while BackStackEntry carries the inputs and picks head and navigation
 * fragments by layout.
 */
package com.sellerex.id.ui.game

import androidx.savedstate.backStackEntry
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.PassesView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.ui.util.ErrorRow
import app.ui.util.FragmentRowAdapter as FragmentAdapter
import app.ui.util.Either as Outcome
import app.ui.util.RemoteConfigKey as RemoteConfigurationKey
import app.ui.util.PromiseHolder as ResultSubscriber
import app.ui.util.ListItem as Row
import app.ui.util.ItemAdapter as RowAdapter
import app.asset.imageViewCallbacks
import app.ui.util.marginLayoutParams
import app.ui.util.setPaddingInsetUpdater as adjustMargins
import display.density
import display.formatScid
import app.donate.hasSeasonPass
import dialogs.NavigationButtonsFragment as BarNavigationFragment
import dialogs.CollapsingHeadFragment as BaseFragment
import dialogs.HeadFragment
import dialogs.NavigationFragment
import dialogs.LandscapeCloseNavigationFragment as PanelNavigationFragment
import kotlinx.android.synthetic.main.fragment_game.*
import kotlinx.android.synthetic.main.fragment_game_head.view.*
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.SupervisorJob
import app.asset.textViewCallbacks
import app.asset.loadProfileImage
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import app.asset.setTextKeyWithParams
import app.id.model.FriendInfo as Friend
import account.linking.SharedProfile as FriendProfile
import app.id.model.Friends as FriendsState
import app.id.model.Game as GameAccount
import app.id.model.ShopItemStatus
import app.gamelist.FriendRow
import app.gamelist.BannerRow as GameInfoRow
import app.gamelist.HeaderRow as HeaderImageRow
import app.gamelist.CollatorNameComparator
import app.gamelist.OwnRow
import app.gamelist.PassesHeaderRow
import app.gamelist.PassesRow
import app.gamelist.NamedRow as RankingRow
import app.gamelist.RewardRow
import app.gamelist.ScoreComparator
import app.gamelist.SeasonRow
import app.gamelist.TopFriendsHeaderRow
import app.gamelist.roundBottomCorners
import app.gamelist.roundTopCorners
import app.gamelist.filterPasses as forGame
import app.gamelist.insertDividers
import app.profile2.ClientStateStore
import app.profile2.ShopData as InventoryState
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import java.util.Observable
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Holds the state that refreshList turns into rows and that GameAdapter's update closures read
 * back through `fragment` after each notification.
 */
internal class GameFragment : BaseFragment() {
    /**
     * Inventory state already narrowed to this game by forGame; null until inventoryListener runs,
     * and only set when showGamePass led to a subscription.
     */
    var game: InventoryState? = null
    /**
     * Both values come from the back-stack entry on first access and then stay fixed; an entry of
     * another type yields null for both.
     */
    val profile: IdProfile? by lazy { (this.backStackEntry as? BackStackEntry)?.profile }
    val gameName: String? by lazy { (this.backStackEntry as? BackStackEntry)?.gameName }
    /**
     * First paired system whose name equals gameName; null when the profile, its pairs or a match
     * is missing, which makes onResume show an error and onViewCreated skip all setup.
     */
    val selectedGame: GameAccount? by lazy { profile?.systemPairs?.firstOrNull { it.name == gameName } }

    /**
     * True only when the game is not connected (connected is false or selectedGame is null) and
     * the remote-config list exists and contains gameName.
     */
    private val showGameReward: Boolean by lazy {
        selectedGame?.connected != true &&
                gameName?.let { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_REWARD)?.contains(it) } == true
    }
    /**
     * Each of these flags is true only when its remote-config string list exists and contains
     * gameName; a missing list or a null gameName gives false. Being lazy, each is read once per
     * fragment instance.
     */
    private val showGamePass: Boolean by lazy {
        gameName?.let { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_PASS)?.contains(it) } == true
    }
    private val showFriendsRanking: Boolean by lazy {
        gameName?.let { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_FRIENDS_RANKING)?.contains(it) } == true
    }
    private val showDonatePass: Boolean by lazy {
        gameName?.let { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigurationKey.SHOW_GAME_DONATE_PASS)?.contains(it) } == true
    }

    /**
     * Number of friends whose connectedSystems include gameName, taken from the latest friends
     * result; the GameInfoRow and PassesRow update closures read it.
     */
    var friendsPlayingCount = 0
    /**
     * Last list built by refreshList; onViewCreated hands it to the GameAdapter constructor.
     */
    private var rows: List<Row> = listOf()
    /**
     * Null until the first friends result; it first holds rows without fetched profiles and is
     * then replaced through _friendsFlow.
     */
    var friendRows: List<RankingRow>? = null

    /**
     * Receives every inventory state while subscribed. With a null state, game becomes null and
     * refreshList drops the pass rows.
     */
    private val inventoryListener: (InventoryState?) -> Unit = { state ->
        val name = gameName
        if (name != null) {
            game = state?.forGame(name)
            refreshList()
            // `let` on a nullable adapter combined with the `is` check does nothing when the list
            // view is gone or holds another adapter type.
            contentList?.adapter.let {
                if (it is GameAdapter) {
                    it.notifyItemsChanged()
                }
            }
        }
    }

    /**
     * Ignores null results and results that carry only an error (leftValue is null there), so an
     * error keeps the previous friend rows and count.
     */
    private val friendsListener: (Outcome<FriendsState, NormalizedError>?) -> Unit = { result ->
        val name = gameName
        if (name != null && result != null) {
            val state = result.leftValue()
            if (state != null) {
                // A friend counts only when their connectedSystems contain this game's name; for
                // friends A (plays it) and B (does not), the count becomes 1 and only A gets a
                // row.
                val friendsOnGame = state.friends.filter { it.connectedSystems.contains(name) }
                friendsPlayingCount = friendsOnGame.size
                contentList?.adapter.let {
                    if (it is GameAdapter) {
                        it.notifyItemsChanged()
                    }
                }
                // Rows without profiles are shown only when nothing is displayed yet, so a repeat
                // update keeps the current rows until the new fetch result replaces them.
                if (friendRows.isNullOrEmpty()) {
                    friendRows = buildFriendRows(this, friendsOnGame, listOf(), name)
                    refreshList()
                }
                // The fetched profiles for these friends are turned into rows that carry scores
                // and nicknames; the trailing block builds the same rows from an empty profile
                // list. The outcome is delivered to _friendsFlow.
                _friendsFlow.bindPromise(
                    io.sentry.android.ndk.a_2.w(
                        io.sentry.android.ndk.a_2.M(SupercellId.sharedServices.profiles.fetchProfilesForItems(ArrayList(friendsOnGame))) { profiles: List<FriendProfile> ->
                            buildFriendRows(this, friendsOnGame, profiles, name)
                        }
                    ) {
                        buildFriendRows(this, friendsOnGame, listOf(), name)
                    }
                )
            }
        }
    }

    /**
     * Stores each delivered row list and rebuilds the list. The second callback is empty, so a
     * failed delivery leaves friendRows as it was.
     */
    private val _friendsFlow = ResultSubscriber<List<RankingRow>>({
        friendRows = it
        refreshList()
    }, { })

    /**
     * Replaced with a fresh job in onDestroyView, so views created later register their completion
     * handlers on a job that has not been cancelled.
     */
    var scope: CompletableJob = SupervisorJob()

    /**
     * The setter notifies the adapter so the update closures reapply this alpha to the game icon
     * in GameInfoRow.
     */
    var imageAlpha: Float = 1f
        set(value) {
            field = value
            contentList?.adapter.let {
                if (it is GameAdapter) {
                    it.notifyItemsChanged()
                }
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    /**
     * Cancelling first completes the job and runs the invokeOnCompletion handlers registered in
     * GameInfoRow before a new job takes its place.
     */
    override fun onDestroyView() {
        scope.cancel(CancellationException())
        scope = SupervisorJob()
        // Both unsubscribes run on every view destruction, including for inventory, which was only
        // subscribed when showGamePass was true.
        SupercellId.sharedServices.inventoryStore.unsubscribe(inventoryListener)
        SupercellId.sharedServices.friendsStore.unsubscribe(friendsListener)
        super.onDestroyView()
    }

    /**
     * Runs on every resume, so the screen event is tracked each time the screen comes back to the
     * front.
     */
    override fun onResume() {
        super.onResume()
        val game = selectedGame
        if (game == null) {
            // Without a matching game the screen cannot show anything, so it shows a generic error
            // and pops itself from the stack.
            io.sentry.android.ndk.a_2.l(this)?.showErrorMessage("generic") {
                io.sentry.android.ndk.a_2.l(this)?.popBackStack()
            }
        } else {
            // The SawNewGame action is sent only for games that report isAvailable.
            if (game.isAvailable()) {
                SupercellId.sharedServices.events.update(ClientStateStore.ClientStateAction.SawNewGame(game.name))
            }
            SupercellId.sharedServices.analytics.trackScreen("Game ${game.name}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a selected game nothing is bound or subscribed; onResume handles the error path.
        val game = selectedGame ?: return

        // Filling rows before the adapter exists lets the constructor below start with them;
        // refreshList's own submit step finds no GameAdapter at this point and skips it.
        refreshList()
        contentList.setHasFixedSize(true)

        // Children are drawn in the order of their z-order tag
        contentList.setChildDrawingOrderCallback { childCount, iteration ->
            val indices = (0 until childCount).map {
                // Untagged children count as 0, and sortBy is stable. Example: children tagged 0,
                // 1, 0 sort to indices 0, 2, 1, so the child tagged 1 (an OwnRow) is drawn last,
                // on top of its neighbours.
                val child = contentList.getChildAt(it)
                Pair(it, (child.getTag(R.id.zorder_tag_id) as? Int) ?: 0)  // Untagged children count as 0
            }.toMutableList()
            indices.sortBy { it.second }
            indices[iteration].first // Draw in order lowest to highest
        }
        contentList.layoutManager = LinearLayoutManagerWrapper()
        contentList.adapter = GameAdapter(this, rows, game)

        // Inventory is loaded only when pass rows can be shown; refresh asks the store for data
        // that arrives through inventoryListener.
        if (showGamePass) {
            SupercellId.sharedServices.inventoryStore.subscribe(inventoryListener)
            SupercellId.sharedServices.inventoryStore.refresh()
        }

        // Friends are always loaded, because the friend count and the friend rows do not depend on
        // the pass flag.
        SupercellId.sharedServices.friendsStore.subscribe(friendsListener)
        SupercellId.sharedServices.friendsStore.getFriends()
    }

    /**
     * Rebuilds the whole row list from the current fields and submits it; it does nothing while
     * gameName is null.
     */
    fun refreshList() {
        val gameName = gameName ?: return

        // HeaderImageRow is included only on one branch of this resource check.
        val imageScaleRow: Row? = if (io.sentry.android.ndk.a_2.q(resources)) HeaderImageRow else null
        val reward: Row? = if (showGameReward) RewardRow else null
        // Uses the game's own season, or else the configured season when the configured game is
        // this game; with neither, no season row appears.
        val season: SeasonRow? = (selectedGame?.season
                ?: if (SupercellId.sharedServices.config.game == gameName) SupercellId.sharedServices.config.season else null)?.let { SeasonRow(it) }
        // Inventory state is ignored unless showGamePass, even if it was loaded.
        val game = game?.takeIf { showGamePass }
        // A Left with a non-empty inventory gives one PassesRow, a Left with an empty inventory
        // gives nothing, a Right gives an ErrorRow, and a missing game or shopItems gives nothing.
        val gamePassesRows: List<Row> = when (val keys = game?.shopItems) {
            is Outcome.Left -> keys.value.takeIf { it.inventory.isNotEmpty() }?.let { listOf(PassesRow(it.inventory)) } ?: listOf()
            is Outcome.Right -> listOf(ErrorRow(keys.value))
            else -> listOf()
        }
        // The season row follows the passes row, dividers are inserted, and PassesHeaderRow is
        // appended after them; with no pass and no season row the whole section, header included,
        // is left out.
        val gamePassesHeader: List<Row> = (gamePassesRows + listOfNotNull(season))
            .takeIf { it.isNotEmpty() }
            ?.let { insertDividers(it) + listOf(PassesHeaderRow) } ?: listOf()
        // This local shadows the field. The friend section gets dividers and TopFriendsHeaderRow
        // appended, but only when at least one friend row exists.
        val friendRows: List<Row> = friendRows?.takeIf { it.isNotEmpty() }?.let { insertDividers(it) + listOf(TopFriendsHeaderRow) } ?: listOf()

        // Final order: friend section, passes section, then header image, game info and reward.
        // With friends [F1, F2], one PassesRow, no season, a header image and no reward, this
        // gives the F1/F2 block, TopFriendsHeaderRow, the passes block, PassesHeaderRow,
        // HeaderImageRow, GameInfoRow.
        val landscapeRows = friendRows + (gamePassesHeader + listOfNotNull(imageScaleRow, GameInfoRow, reward))

        // Kept even when no GameAdapter is attached yet, so onViewCreated can pass it to the
        // adapter's constructor.
        rows = landscapeRows
        contentList?.adapter.let {
            if (it is GameAdapter) {
                it.submitData(landscapeRows)
            }
        }
    }

    /**
     * Binds each row type to its views. Rows whose content depends on changing fragment state
     * store an update closure on the holder, and that closure reads the fragment through
     * `fragment`.
     */
    class GameAdapter(parent: GameFragment, data: List<Row>, val game: GameAccount) : FragmentAdapter<GameFragment>(parent, data) {

        private val gameName: String = game.name
        /**
         * Three states: null when the configured game is not this game or has no season, otherwise
         * the configured season-pass flag; SeasonRow and PassesRow branch on all three.
         */
        private val seasonPassActive: Boolean? = if (SupercellId.sharedServices.config.game == gameName && SupercellId.sharedServices.config.season != null) SupercellId.sharedServices.config.gameSeasonPassActive else null
        private val imageLoader = SupercellId.sharedServices.assets
        /**
         * Last digit count and its measured pixel width; it starts as (0, 0).
         */
        private var scoreWidthCache: Pair<Int, Int> = Pair(0, 0)

        override fun onBindItem(viewHolder: RowAdapter.ViewHolder?, position: Int, row: Row) {
            // The `!!` throws if the adapter is ever called without a holder.
            val holder = viewHolder!!
            val view = holder.containerView
            when (row) {
                HeaderImageRow -> {
                    val logoContainer = view.findViewById<FrameLayout>(R.id.logo_container)
                    (logoContainer.getTag(R.id.logo_container) as? View.OnLayoutChangeListener)?.let { logoContainer.removeOnLayoutChangeListener(it) }
                    logoContainer.addOnLayoutChangeListener(View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                        val params = view.findViewById<ImageView>(R.id.logo_background).marginLayoutParams
                        if (params != null) {
                            // The background is pulled outward by the larger padding on each axis;
                            // paddingLeft 16 and paddingRight 24 give -24 for both horizontal
                            // margins.
                            val horizontal = -max(v.paddingLeft, v.paddingRight)
                            val vertical = -max(v.paddingTop, v.paddingBottom)
                            // Assigning layoutParams requests another layout, which would run this
                            // listener again; comparing first stops that repeat once the margins
                            // already match.
                            if (params.leftMargin != horizontal || params.rightMargin != horizontal || params.topMargin != vertical
                                    || params.bottomMargin != vertical) {
                                params.leftMargin = horizontal
                                params.rightMargin = horizontal
                                params.topMargin = vertical
                                params.bottomMargin = vertical
                                view.findViewById<ImageView>(R.id.logo_background).layoutParams = params
                            }
                        }
                    }.also { logoContainer.setTag(R.id.logo_container, it) })
                    view.findViewById<ImageView>(R.id.logo_background).setImageKey("gp_head_bg_$gameName.png", true)
                    view.findViewById<ImageView>(R.id.logo).setImageKey("gp_head_logo_$gameName.png", true)
                    // A connected game hides the tall guide and enlarges the logo to 1.25;
                    // otherwise the guide stays visible and the logo shrinks to 0.75.
                    if (game.connected) {
                        view.findViewById<Space>(R.id.logo_tall_guide).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.logo).scaleX = 1.25f
                        view.findViewById<ImageView>(R.id.logo).scaleY = 1.25f
                    } else {
                        view.findViewById<Space>(R.id.logo_tall_guide).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.logo).scaleX = 0.75f
                        view.findViewById<ImageView>(R.id.logo).scaleY = 0.75f
                    }
                }
                GameInfoRow -> {
                    if (game.connected) {
                        // Falls back to the localized game name when the connected system has no
                        // nickname.
                        if (game.connectedSystem?.nickname != null) {
                            view.findViewById<TextView>(R.id.systemNicknameLabel).text = game.connectedSystem?.nickname
                        } else {
                            view.findViewById<TextView>(R.id.systemNicknameLabel).setTextKey("game_name_$gameName", null)
                        }

                        // Stored on the holder so later adapter notifications can reapply
                        // imageAlpha; it is also called once right away for the first bind.
                        val update: (Observable?, Any?) -> Unit = { _, _ ->
                            view.findViewById<ImageView>(R.id.systemImageView).alpha = fragment.imageAlpha
                        }
                        holder.updateListener = update
                        update(null, null)

                        // The level is passed as parameter "1"; level 42 becomes the map {"1" to
                        // "42"}. Without a level, the label is cleared and hidden.
                        game.connectedLevel?.let { listOf(it.toString()) }?.let {
                            view.findViewById<TextView>(R.id.systemLevelLabel).setTextKeyWithParams("player_level_info_full_$gameName", it.mapIndexed { index, s -> (index + 1).toString() to s }.toMap())
                            view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
                        } ?: kotlin.run {
                            view.findViewById<TextView>(R.id.systemLevelLabel).text = null
                            view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                        }

                        // The play button is hidden while this game is the current one
                        if (SupercellId.sharedServices.config.game != gameName && game.systemRegion != null) {
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility = View.VISIBLE
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).setTextKey("account_games_info_play", null)
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).setOnClickListener {
                                io.sentry.android.ndk.a_2.l(fragment)?.let {
                                    io.sentry.android.ndk.a_2.B(it, game.systemRegion)
                                }
                                SupercellId.sharedServices.analytics.trackEvent("Game ${game.name}", "click")
                            }
                        } else {
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility = View.GONE
                        }
                        // The description block is only for games that are not connected.
                        view.findViewById<Group>(R.id.descriptionGroup).visibility = View.GONE
                    } else {
                        view.findViewById<TextView>(R.id.systemNicknameLabel).setTextKey("game_name_$gameName", null)
                        // Shows the friend count with the singular key for exactly 1 and the
                        // plural key above that, and hides the label at 0; it reruns when
                        // friendsPlayingCount changes and the adapter is notified.
                        val update: (Observable?, Any?) -> Unit = { _, _ ->
                            val count = fragment.friendsPlayingCount
                            if (count > 0) {
                                view.findViewById<TextView>(R.id.systemLevelLabel).setTextKeyWithParams(if (count == 1) "account_games_info_friend_plays" else "account_games_info_friends_play", mapOf("count" to count.toString()))
                                view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
                            } else {
                                view.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                            }
                            view.findViewById<ImageView>(R.id.systemImageView).alpha = fragment.imageAlpha
                        }
                        holder.updateListener = update
                        update(null, null)
                        // Here the button depends on systemKind instead of systemRegion, and a
                        // missing value makes it INVISIBLE so it keeps its space, unlike the GONE
                        // used in the connected branch.
                        if (game.systemKind != null) {
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility = View.VISIBLE
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).setTextKey("account_games_info_play", null)
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).setOnClickListener {
                                io.sentry.android.ndk.a_2.l(fragment)?.let {
                                    io.sentry.android.ndk.a_2.B(it, game.systemKind)
                                }
                                SupercellId.sharedServices.analytics.trackEvent("Game ${game.name}", "click")
                            }
                        } else {
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.gameButton).visibility = View.INVISIBLE
                        }
                        view.findViewById<TextView>(R.id.descriptionLabel).setTextKey("account_game_description_$gameName", null)
                        view.findViewById<ImageView>(R.id.descriptionLogo).setImageKey("logo_small_$gameName.png", true)
                        view.findViewById<Group>(R.id.descriptionGroup).visibility = View.VISIBLE
                    }
                    view.findViewById<ImageView>(R.id.systemImageView).setImageKey("AppIcon_$gameName.png", true)
                    val systemImageView = view.findViewById<ImageView>(R.id.systemImageView)
                    // This ties the image view to the fragment scope. Cancelling the scope in
                    // onDestroyView drops the view's pending image load.
                    (systemImageView.getTag(R.id.systemImageView) as? DisposableHandle)?.dispose()
                    // The returned handle is kept in a tag so the next bind disposes it first;
                    // without that, every rebind of a recycled view would add another handler to
                    // the same job.
                    systemImageView.setTag(R.id.systemImageView, fragment.scope.invokeOnCompletion { imageViewCallbacks.remove(systemImageView) })
                }
                RewardRow -> {
                    view.findViewById<TextView>(R.id.rewardHeader).setTextKey("account_game_reward", null)
                    view.findViewById<ImageView>(R.id.rewardImage).setImageKey("reward_logo_$gameName.png", true)
                    view.findViewById<TextView>(R.id.rewardTitle).setTextKey("account_game_reward_title_$gameName", null)
                    view.findViewById<TextView>(R.id.rewardDescription).setTextKey("account_game_reward_description_$gameName", null)
                }
                PassesHeaderRow -> {
                    view.findViewById<TextView>(R.id.gamePassesHeader).setTextKey("account_game_pass_header_$gameName", null)
                }
                is SeasonRow -> {
                    // Card corners are decided by this row's position in the item list, with
                    // list_padding_horizontal passed as the end value.
                    val marginEnd = view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    com.google.android.play.core.assetpacks.CardRows.d(view.findViewById<ConstraintLayout>(R.id.seasonContainer),
                            items.roundTopCorners(position), items.roundBottomCorners(position), 0, marginEnd)
                    // Returning here ends onBindItem, so a SeasonRow without a season keeps
                    // whatever its views showed before.
                    val seasonWindow = row.season ?: return
                    // Active passes get the gold icon, gold texts and gold progress bar. Inactive
                    // passes get the grey variants with icon and label shown. An unknown state
                    // hides the icon and the label and uses grey.
                    if (seasonPassActive == true) {
                        view.findViewById<ImageView>(R.id.seasonIcon).setImageKey("pass_$gameName.png", true)
                        view.findViewById<TextView>(R.id.seasonActive).setTextKey("account_game_pass_season_active_$gameName", null)
                        val goldColor = view.context.getColor(R.color.text_gold)
                        view.findViewById<TextView>(R.id.seasonDescription).setTextColor(goldColor)
                        view.findViewById<TextView>(R.id.seasonActive).setTextColor(goldColor)
                        view.findViewById<TextView>(R.id.seasonEnds).setTextColor(goldColor)
                        view.findViewById<ProgressBar>(R.id.seasonProgress).progressDrawable = view.context.getDrawable(R.drawable.season_background)
                    } else if (seasonPassActive == false) {
                        view.findViewById<ImageView>(R.id.seasonIcon).setImageKey("pass_inactive_$gameName.png", true)
                        view.findViewById<TextView>(R.id.seasonActive).setTextKey("account_game_pass_season_not_active_$gameName", null)
                        view.findViewById<ImageView>(R.id.seasonIcon).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.seasonActive).visibility = View.VISIBLE
                        val grayColor = view.context.getColor(R.color.gray40)
                        view.findViewById<TextView>(R.id.seasonDescription).setTextColor(grayColor)
                        view.findViewById<TextView>(R.id.seasonActive).setTextColor(grayColor)
                        view.findViewById<TextView>(R.id.seasonEnds).setTextColor(grayColor)
                        view.findViewById<ProgressBar>(R.id.seasonProgress).progressDrawable = view.context.getDrawable(R.drawable.season_background_inactive)
                    } else {
                        view.findViewById<ImageView>(R.id.seasonIcon).visibility = View.GONE
                        view.findViewById<TextView>(R.id.seasonActive).visibility = View.GONE
                        val grayColor = view.context.getColor(R.color.gray40)
                        view.findViewById<TextView>(R.id.seasonDescription).setTextColor(grayColor)
                        view.findViewById<TextView>(R.id.seasonActive).setTextColor(grayColor)
                        view.findViewById<TextView>(R.id.seasonEnds).setTextColor(grayColor)
                        view.findViewById<ProgressBar>(R.id.seasonProgress).progressDrawable = view.context.getDrawable(R.drawable.season_background_inactive)
                    }

                    // Time left is in milliseconds. With 2 days 5 h 30 min left (192,600,000 ms),
                    // the remainder after whole days is 19,800,000, so hours = 5 and days = 2, and
                    // the days key is used; after the end both values clamp to 0 and the hours key
                    // shows 0.
                    val timeLeft = seasonWindow.end.time - Calendar.getInstance().time.time
                    val hoursLeft = max(0L, (timeLeft % 86400000) / 3600000)
                    val daysLeft = max(0L, timeLeft / 86400000)
                    view.findViewById<TextView>(R.id.seasonEnds).setTextKeyWithParams(if (daysLeft > 0) "date_util_ends_in_days" else "date_util_ends_in_hours", mapOf("hours" to hoursLeft.toString(), "days" to daysLeft.toString()))

                    // Progress is counted in whole hours: a 28-day season gives max 672, and the
                    // current hour count is clamped into 0..672 so the bar stays in range before
                    // start and after the end.
                    val maxProgress = ((seasonWindow.end.time - seasonWindow.start.time) / 3600000).toInt()
                    view.findViewById<ProgressBar>(R.id.seasonProgress).max = maxProgress
                    val progress = ((Calendar.getInstance().timeInMillis - seasonWindow.start.time) / 3600000).toInt()
                    view.findViewById<ProgressBar>(R.id.seasonProgress).progress = if (progress < 0) 0 else if (progress > maxProgress) maxProgress else progress
                }
                is PassesRow -> {
                    val marginEnd = view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    com.google.android.play.core.assetpacks.CardRows.d(view.findViewById<ConstraintLayout>(R.id.passesContainer),
                            items.roundTopCorners(position), items.roundBottomCorners(position), 0, marginEnd)
                    // One icon is drawn per pass, with 4 dp between the icons.
                    val passCount = row.passes.size
                    view.findViewById<PassesView>(R.id.passesIcons).apply {
                        spacing = (4 * density).roundToInt()
                        count = passCount
                        srcKey = "pass_$gameName.png"
                    }

                    // The singular key is used only when exactly one pass is held.
                    val inventoryLocKey = if (passCount == 1) "account_game_pass_count_one_$gameName" else "account_game_pass_count_$gameName"
                    val countString = passCount.toString()
                    view.findViewById<TextView>(R.id.passesLabel).setTextKeyWithParams(inventoryLocKey, mapOf("count" to countString))

                    // Per-game cap from remote config. A cap of 3 with 3 or more passes shows the
                    // full tag; with no cap, the tag's visibility is left unchanged.
                    val maxPasses = SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigurationKey.MAX_PASSES, gameName)
                    maxPasses?.let {
                        view.findViewById<TextView>(R.id.inventoryFullTagLabel).visibility = if (passCount >= it) View.VISIBLE else View.GONE
                    }

                    // The activate block is shown only when the season pass is known to be
                    // inactive and a system code exists; the click listener is set whenever the
                    // code exists.
                    val showActivate = seasonPassActive == false && game.systemCode != null
                    view.findViewById<TextView>(R.id.activateLabel).setTextKey("account_game_pass_activate_$gameName", null)
                    view.findViewById<Group>(R.id.activateGroup).visibility = if (showActivate) View.VISIBLE else View.GONE
                    if (game.systemCode != null) {
                        view.findViewById<WidthAdjustingMultilineButton>(R.id.activateButton).setOnClickListener {
                            SupercellId.sharedServices.analytics.trackEvent("Game ${game.name}", "click")
                            io.sentry.android.ndk.a_2.l(fragment)?.let {
                                io.sentry.android.ndk.a_2.B(it, game.systemCode)
                            }
                        }
                    }

                    // The donate section needs both the donate flag and at least one friend
                    // playing, so it is rerun on notifications that follow friend-count updates.
                    // Donating is offered only when at least one pass is in IdleStatus; otherwise
                    // the cannot-donate label shows instead.
                    val update: (Observable?, Any?) -> Unit = { _, _ ->
                        val showDonate = fragment.showDonatePass && fragment.friendsPlayingCount > 0
                        if (showDonate) {
                            view.findViewById<View>(R.id.donateDivider).visibility = View.VISIBLE
                            view.findViewById<Space>(R.id.donateGuide).visibility = View.VISIBLE
                            val canDonate = row.passes.any { it.status == ShopItemStatus.IdleStatus }
                            view.findViewById<TextView>(R.id.donateLabel).setTextKey("account_game_pass_donate_$gameName", null)
                            view.findViewById<TextView>(R.id.donateLabel).visibility = if (canDonate) View.VISIBLE else View.GONE
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).setOnClickListener {
                                SupercellId.sharedServices.analytics.trackEvent("Game ${game.name}", "click")
                                DonateClickListener(fragment).onClick(it)
                            }
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).visibility = if (canDonate) View.VISIBLE else View.GONE

                            view.findViewById<TextView>(R.id.cannotDonateLabel).setTextKey("account_game_pass_cannot_donate_$gameName", null)
                            view.findViewById<TextView>(R.id.cannotDonateLabel).visibility = if (!canDonate) View.VISIBLE else View.GONE
                        } else {
                            view.findViewById<View>(R.id.donateDivider).visibility = View.GONE
                            view.findViewById<Space>(R.id.donateGuide).visibility = View.GONE
                            view.findViewById<TextView>(R.id.donateLabel).visibility = View.GONE
                            view.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).visibility = View.GONE
                            view.findViewById<TextView>(R.id.cannotDonateLabel).visibility = View.GONE
                        }
                    }
                    holder.updateListener = update
                    update(null, null)
                }
                is FriendRow -> {
                    // Card corners come from this row's position in the item list, with no end
                    // margin.
                    com.google.android.play.core.assetpacks.CardRows.d(view.findViewById<LinearLayout>(R.id.friendContainer),
                            items.roundTopCorners(position), items.roundBottomCorners(position), 0, 0)
                    view.findViewById<ShapeableImageView>(R.id.friendImageView).loadProfileImage(row.image)
                    // The displayed name falls back from profile name, to formatted scid, to the
                    // app account; grey text marks a row that has no profile name.
                    view.findViewById<TextView>(R.id.friendNameLabel).text = row.name
                        ?: row.account.scid?.let { formatScid(it) }
                                ?: row.account.appAccount?.account
                    view.findViewById<TextView>(R.id.friendNameLabel).setTextColor(view.context.getColor(if (row.name != null) R.color.black else R.color.gray40))
                    val otherGame = row.gameNickname

                    // A pending donation is checked only when the friend has a scid and inventory
                    // is loaded. Otherwise the row shows the friend's nickname in this game, or
                    // hides the game line when there is none.
                    val update: (Observable?, Any?) -> Unit = { _, _ ->
                        val handle = row.account.scid
                        val pendingDonation = if (handle != null) fragment.game?.let { hasSeasonPass(it, gameName, handle) } else null
                        if (pendingDonation == true) {
                            // Friend has a pending pass donation
                            val weakHolder = WeakReference(holder)
                            // The callback sets the icon only if the holder still exists and is
                            // still bound to this same row, so a recycled holder never gets an
                            // icon meant for an earlier row.
                            imageLoader.loadAsset("pass_$gameName.png") { drawable, _ ->
                                val boundHolder = weakHolder.get()
                                if (boundHolder != null && boundHolder.item == row) {
                                    view.findViewById<ImageView>(R.id.gameIconView).setImageDrawable(drawable)
                                }
                            }
                            // The localized text is uppercased with the device's default locale.
                            view.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextKey("account_donate_friend_pending_donate") { _, it -> it.toUpperCase(Locale.getDefault()) }
                            view.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(view.context.getColor(R.color.text_gold))
                            view.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
                        } else if (otherGame != null) {
                            // Friend's name in this game
                            val weakHolder = WeakReference(holder)
                            imageLoader.loadAsset("AppIcon_$gameName.png") { drawable, _ ->
                                val boundHolder = weakHolder.get()
                                if (boundHolder != null && boundHolder.item == row) {
                                    view.findViewById<ImageView>(R.id.gameIconView).setImageDrawable(drawable)
                                }
                            }
                            // This label is filled through setTextKey in the pending-donation
                            // branch, so its textViewCallbacks entry is dropped before plain text
                            // is assigned here.
                            textViewCallbacks.remove(view.findViewById<TextView>(R.id.friendPlayingNameLabel))
                            view.findViewById<TextView>(R.id.friendPlayingNameLabel).text = otherGame
                            view.findViewById<TextView>(R.id.friendPlayingNameLabel).setTextColor(view.context.getColor(R.color.gray60))
                            view.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.VISIBLE
                        } else {
                            view.findViewById<LinearLayout>(R.id.gameNameContainer).visibility = View.GONE
                        }
                    }
                    holder.updateListener = update
                    update(null, null)

                    // The score box is shown only for rows with a score; its minimum width comes
                    // from scoreDigits, so scores of different lengths take the same width.
                    row.score?.let {
                        view.findViewById<TextView>(R.id.scoreTextView).text = it.toString()
                        view.findViewById<TextView>(R.id.scoreTextView).minimumWidth = scoreMinWidth(view.findViewById(R.id.scoreTextView), row.scoreDigits)
                        view.findViewById<ImageView>(R.id.scoreIconView).setImageKey("score_icon_$gameName.png", true)
                        view.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.VISIBLE
                    } ?: kotlin.run {
                        view.findViewById<LinearLayout>(R.id.scoreContainer).visibility = View.GONE
                    }

                    // Opens the friend's public profile on top of this screen.
                    view.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                        io.sentry.android.ndk.a_2.l(fragment)?.let {
                            it.pushEntry(PublicProfileFragment.BackStackEntry(null, row.account, row.name, row.image, row.relationship, false, null, false), null)
                        }
                    }
                }
                is OwnRow -> {
                    // Tag 1 makes the drawing-order callback draw this row above the untagged rows
                    // around it.
                    view.setTag(R.id.zorder_tag_id, 1)
                    MyAvatarView.bindImage(view.findViewById(R.id.ownImageView), row.image)
                    view.findViewById<TextView>(R.id.ownNameLabel).text = row.name
                        ?: row.account.scid?.let { formatScid(it) }
                                ?: row.account.appAccount?.account
                    view.findViewById<TextView>(R.id.ownNameLabel).setTextColor(view.context.getColor(if (row.name != null) R.color.black else R.color.gray40))
                    // The game line appears only when the own profile has a nickname in this game;
                    // the icon is set under the same still-bound-holder check used for friend
                    // rows.
                    row.gameNickname?.let { ownGame ->
                        val weakHolder = WeakReference(holder)
                        imageLoader.loadAsset("AppIcon_$gameName.png") { drawable, _ ->
                            val boundHolder = weakHolder.get()
                            if (boundHolder != null && boundHolder.item == row) {
                                view.findViewById<ImageView>(R.id.ownGameIconView).setImageDrawable(drawable)
                            }
                        }
                        view.findViewById<TextView>(R.id.ownPlayingNameLabel).text = ownGame
                        view.findViewById<LinearLayout>(R.id.ownGameNameContainer).visibility = View.VISIBLE
                    } ?: kotlin.run {
                        view.findViewById<LinearLayout>(R.id.ownGameNameContainer).visibility = View.GONE
                    }
                    row.score?.let {
                        view.findViewById<TextView>(R.id.ownScoreTextView).text = it.toString()
                        view.findViewById<TextView>(R.id.ownScoreTextView).minimumWidth = scoreMinWidth(view.findViewById(R.id.ownScoreTextView), row.scoreDigits)
                        view.findViewById<ImageView>(R.id.ownScoreIconView).setImageKey("score_icon_$gameName.png", true)
                        view.findViewById<LinearLayout>(R.id.ownScoreContainer).visibility = View.VISIBLE
                    } ?: kotlin.run {
                        view.findViewById<LinearLayout>(R.id.ownScoreContainer).visibility = View.GONE
                    }
                }
                is ErrorRow -> {
                    // Moves the error container's margins: the top margin is cleared and the
                    // bottom margin is set to the list's horizontal padding, then layout is
                    // requested so the change takes effect.
                    view.adjustMargins(12, R.id.body, false)
                    val errorContainer = view.findViewById<LinearLayout>(R.id.errorContainer)
                    errorContainer.marginLayoutParams?.topMargin = 0
                    errorContainer.marginLayoutParams?.bottomMargin = errorContainer.context.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    errorContainer.requestLayout()

                    // Retry reloads the inventory; the new state comes back through
                    // inventoryListener and rebuilds the rows.
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent("Game ${game.name}", "click")
                        SupercellId.sharedServices.inventoryStore.refresh()
                    }
                }
                is TopFriendsHeaderRow -> {
                    view.findViewById<TextView>(R.id.top_friends_label)?.let {
                        // An unknown game name string becomes empty text in the replacement.
                        val game = SupercellId.sharedServices.assets.getString("game_name_$gameName") ?: ""
                        it.setTextKeyWithReplacements("account_game_top_friends", arrayOf("game" to game), null)
                    }
                }
            }
        }

        /**
         * Measures maxChars zeros with the view's paint and rounds up. For maxChars 3, "000" might
         * measure 31.2 px and return 32; only the last count is cached, and maxChars 0 matches the
         * initial (0, 0) and returns 0.
         */
        fun scoreMinWidth(view: TextView, maxChars: Int): Int {
            // The width for the last requested number of digits is cached
            if (scoreWidthCache.first == maxChars) {
                return scoreWidthCache.second
            }
            view.paint.let {
                val minWidth = Math.ceil(it.measureText((0 until maxChars).map { "0" }.joinToString("")).toDouble()).toInt()
                scoreWidthCache = Pair(maxChars, minWidth)
                return minWidth
            }
        }
    }

    /**
     * Head fragment used when the layout check below selects it; it shows only the game logo keyed
     * by gameName.
     */
    class GameHeadFragment : BaseFragment() {
        val gameName: String? by lazy { (this.backStackEntry as? GameFragment.BackStackEntry)?.gameName }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_game_head, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            view.head_logo.setImageKey("gp_head_logo_$gameName.png", true)
        }
    }

    /**
     * Carries the profile and game name that GameFragment reads lazily, and chooses navigation,
     * head and sizing for this screen.
     */
    data class BackStackEntry(
            val profile: IdProfile?,
            val gameName: String?
    ) : BackStack.Entry(), KParcelable {
        override val isModal: Boolean = true
        override val fragmentClass: Class<out BaseFragment> = GameFragment::class.java

        /**
         * When LandscapeLayoutCheck.c returns true, the panel navigation is used; otherwise the
         * bar navigation is used.
         */
        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> {
            return when {
                com.android.billingclient.api.LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources") -> PanelNavigationFragment::class.java
                else -> BarNavigationFragment::class.java
            }
        }

        override fun getHeadOffset(mainActivity: MainActivity, screenWidth: Int, screenHeight: Int, screenDensity: Int): Int {
            return HeadFragment.landscapeInsetTop(screenWidth, screenHeight, screenDensity)
        }

        /**
         * Visible on back only when that same layout check is false.
         */
        override fun isVisibleOnBack(mainActivity: MainActivity): Boolean {
            return !com.android.billingclient.api.LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")
        }

        /**
         * Returns the header background image key unless the resource check returns true, in which
         * case the result is null.
         */
        override fun getTitle(mainActivity: MainActivity): String? {
            val headerImage = "gp_head_bg_$gameName.png"
            return if (io.sentry.android.ndk.a_2.q(mainActivity.resources)) null else headerImage
        }

        override fun getHeadClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return when {
                com.android.billingclient.api.LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources") -> HeadFragment::class.java
                else -> GameHeadFragment::class.java
            }
        }

        /**
         * Adds an image height to screenHeight: 80 dp or 150 dp, depending on the resource check.
         * At density 2, the 150 dp case gives 300 + screenHeight.
         */
        override fun computeHeight(mainActivity: MainActivity, screenWidth: Int, screenHeight: Int, screenDensity: Int): Int {
            val imageHeight = when {
                io.sentry.android.ndk.a_2.r(mainActivity.resources) -> (80 * density).roundToInt()
                else -> (150 * density).roundToInt()
            }
            return imageHeight + screenHeight
        }

        override fun computeWidth(mainActivity: MainActivity, screenWidth: Int, screenHeight: Int, screenDensity: Int): Int {
            return HeadFragment.clampHeadHeight(screenWidth, screenHeight, screenDensity)
        }

        /**
         * Reads the fields in the same order writeToParcel writes them (profile, then gameName);
         * changing one order without the other breaks restoring the entry.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable(IdProfile::class.java.classLoader), parcel.readString())
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(profile, flags)
            dest.writeString(gameName)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry {
                    return BackStackEntry(parcel)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        /**
         * Builds rows for friends who play this game, with scores and a shared digit width when
         * ranking is enabled. The own row is added when possible, and the result is sorted by
         * score, then by name.
         */
        fun buildFriendRows(fragment: GameFragment, friendsOnGame: List<Friend>, ownFriends: List<FriendProfile>, game: String): List<RankingRow> {
            val monospaceCount: Int? =
                    if (fragment.showFriendsRanking) {
                        // Takes the largest absolute score among fetched profiles for this game;
                        // with no scores at all, it stays null.
                        var max: Long? = ownFriends.mapNotNull { profile ->
                            profile.connectedSystems.firstOrNull { it.game == game }?.score?.let { kotlin.math.abs(it) }
                        }.maxOrNull()

                        val own = fragment.profile
                        val selectedScore = fragment.selectedGame?.connectedSystem?.score
                        if (fragment.showFriendsRanking && own != null && selectedScore != null) {
                            // The own score counts only when at least one friend score was found,
                            // and then the larger of the two is kept.
                            max = max?.let { kotlin.math.max(selectedScore, it) }
                        }

                        max?.let {
                            // Digit count of the largest score: 12345 gives ceil(log10(12346)) =
                            // 5, and 0 gives log10(1) = 0, raised to the minimum of 1.
                            Math.max(1, Math.ceil(Math.log10(it.toDouble() + 1)).toInt())
                        }
                    } else {
                        null
                    }

            // Fetched profiles are keyed by scid; if two profiles share a scid, the later one
            // wins.
            val profilesByAccount = ownFriends.associateBy { it.scid }

            // Every friend gets a row even without a fetched profile. Nickname and score then come
            // out null, and the digit width falls back to 0 when ranking is off or no score
            // exists.
            val friendRows = friendsOnGame.map { friend ->
                val system = profilesByAccount[friend.account.scid]?.connectedSystems?.firstOrNull { it.game == game }
                val score = if (fragment.showFriendsRanking) system?.score else null
                FriendRow(
                        friend.account,
                        friend.name,
                        friend.image,
                        friend.relationship,
                        system?.nickname,
                        score?.toInt(),
                        monospaceCount ?: 0
                )
            }

            val own = fragment.profile
            val selectedGame = fragment.selectedGame
            // The own row is added only with ranking enabled, a known digit width, a profile and a
            // connected selected game.
            val withOwnFriend: List<RankingRow> = if (fragment.showFriendsRanking && monospaceCount != null && own != null && selectedGame != null && selectedGame.connected)
                friendRows + OwnRow(
                        own.account,
                        own.name,
                        own.profileImage,
                        selectedGame.connectedSystem?.nickname,
                        selectedGame.connectedSystem?.score?.toInt(),
                        monospaceCount
                )
            else friendRows

            // Name ordering uses the configured collator through CollatorNameComparator.
            val collator = SupercellId.sharedServices.config.collator

            // Each sortedWith is a stable sort, so the last comparator is the primary key. Rows
            // end up ordered by score, then by name within equal scores.
            return withOwnFriend
                    .sortedWith(CollatorNameComparator(collator))
                    .sortedWith(ScoreComparator())
        }
    }
}

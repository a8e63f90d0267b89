/*
 * Shows the profile's games in a RecyclerView, decorating each row with friend counts and
 * season-pass badges. While the fragment is attached, observers on the shared profile, friends and
 * shop services stay subscribed. Profile states are run on the main thread through
 * ProfileGamesLoader. The friend and pass observers rebuild count maps keyed by game name and
 * notify the adapter, whose rows read those maps back from the fragment. Setting games hands the
 * list to the adapter, and clicking a row pushes a GameFragment back-stack entry, with a
 * GameRevealTransition for new-game rows.
 */
package app.valvolor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.roundBottomCorners
import androidx.savedstate.roundTopCorners
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextWithParams
import app.id.model.Friends
import app.id.model.ShopItem
import app.profile2.ProfileState
import app.profile2.ShopData
import app.ui.util.Either
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import app.ui.util.MainThreadUtil
import app.ui.util.RemoteConfigKey
import app.ui.util.originalPaddingTop
import com.google.android.play.core.assetpacks.CardRows
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.SweepImageView
import dialogs.TabAwareFragment
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_profile_connected_games.*

class ValvoLorFragment: TabAwareFragment() {

    // Passed unchanged into every GameFragment.BackStackEntry that a row click creates, so it can
    // be null there.
    var profile: IdProfile? = null

    var games: List<ListItem>? = null
        set(value) {
            field = value
            (gamesList?.adapter as? GamesAdapter)?.submitData(value)
        }
    // Game name to number of friends whose connectedSystems list that game; null until friend data
    // arrives, and rows treat null or a missing key as 0.
    var friendCounts: Map<String, Int>? = null
    // Application name to number of season-pass inventory items listing it; null hides every pass
    // badge.
    var passCounts: Map<String, Int>? = null

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    // Also invoked directly from onViewCreated with the current state, so the list fills without
    // waiting for the next emission.
    private val profileObserver = object : Function1<ProfileState?, Unit> {
        override fun invoke(state: ProfileState?) {
            MainThreadUtil.runOnMain(ProfileGamesLoader(this@ValvoLorFragment, state))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Subscribing here rather than per view keeps the count maps current across view
        // recreation; updates arriving without a view only change the fields.
        SupercellId.sharedServices.profileState().subscribe(profileObserver)

        SupercellId.sharedServices.friends().subscribe(friendCountsObserver)
        SupercellId.sharedServices.shop().subscribe(passesObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_profile_connected_games, container, false).apply {
                val view = findViewById<RecyclerView>(R.id.gamesList)
                // Adds list_padding_vertical on top of the list's existing top padding value.
                view.originalPaddingTop += this@ValvoLorFragment.resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
            }

    override fun onDetach() {
        super.onDetach()
        // Passes the same observer instances that onAttach subscribed, so each subscription is the
        // one removed.
        SupercellId.sharedServices.profileState().unsubscribe(profileObserver)

        SupercellId.sharedServices.friends().unsubscribe(friendCountsObserver)
        SupercellId.sharedServices.shop().unsubscribe(passesObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup RecyclerView
        val adapter = GamesAdapter(this, games ?: emptyList())
        adapter.items = games ?: emptyList()
        gamesList.setHasFixedSize(true)
        gamesList.layoutManager = LinearLayoutManagerWrapper()
        gamesList.adapter = adapter

        profileObserver.invoke(SupercellId.sharedServices.profileState().value)
        // Shop data is refreshed each time a view is created, so pass counts are requested again.
        SupercellId.sharedServices.shop().refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Binds GameRow and NewGameRow items; any other ListItem type leaves the row untouched.
    class GamesAdapter(fragment: ValvoLorFragment, items: List<ListItem>) : FragmentRowAdapter<ValvoLorFragment>(fragment, items) {

        override fun onBindItem(holder: ItemAdapter.ViewHolder?, position: Int, item: ListItem) {
            val view = holder!!.containerView
            when (item) {
                is GameRow -> {
                    val game = item.game
                    val key = game.name
                    // The last row gets no end padding. Every other row gets
                    // list_padding_horizontal.
                    val endMargin = if (position == items.size - 1) 0 else view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)

                    CardRows.d(view.findViewById<ConstraintLayout>(R.id.systemRowView), items.roundTopCorners(position), items.roundBottomCorners(position), 0, endMargin)

                    with(view.findViewById<TextView>(R.id.systemNameLabel)) {
                        // The label key is built from the game name, e.g. a game named alpha looks
                        // up game_name_alpha.
                        setTextKey("game_name_$key", null)
                    }

                    // Connected rows show the pass badge, nickname and level, while unconnected
                    // rows reuse the nickname label for the friend count.
                    if (game.connected) {
                        // Passes badge
                        updatePassesBadge(key, view)
                        // Stored on the holder so the badge can be recomputed without a full
                        // rebind; this replaces any listener a recycled holder kept from an
                        // earlier row.
                        holder.updateListener = { _, _ ->
                            updatePassesBadge(key, view)
                        }

                        // Player nickname
                        with(view.findViewById<TextView>(R.id.systemNicknameLabel)) {
                            text = game.connectedSystem?.nickname
                            // Hidden when the nickname is null, empty or blank.
                            isVisible = !game.connectedSystem?.nickname.isNullOrBlank()
                        }

                        // Player level
                        val levels = game.connectedLevel?.let { listOf(it.toString()) }
                        if (levels != null) {
                            view.findViewById<TextView>(R.id.systemLevelLabel).setTextWithParams("player_level_info_$key", levels.mapIndexed { index, level ->
                                (index + 1).toString() to level
                            }.toMap())
                            view.findViewById<TextView>(R.id.systemLevelLabel).isVisible = true
                        } else {
                            // Clearing as well as hiding stops a recycled row from keeping the
                            // previous game's level.
                            view.findViewById<TextView>(R.id.systemLevelLabel).text = null
                            view.findViewById<TextView>(R.id.systemLevelLabel).isVisible = false
                        }
                    } else {
                        // Unconnected games never show a pass badge, and clearing it removes one
                        // left behind by a recycled row.
                        view.findViewById<ImageView>(R.id.passesIcon).setImageBitmap(null)
                        view.findViewById<TextView>(R.id.passesLabel).isVisible = false
                        view.findViewById<ImageView>(R.id.passesIcon).isVisible = false

                        // A missing map or key counts as 0; 1 selects the singular text, e.g. 3
                        // selects account_games_info_friends_play with count "3", and 0 hides the
                        // label.
                        val friendCountObserver = { _: Any?, _: Any? ->
                            val count = fragment.friendCounts?.getOrElse(key) { null } ?: 0
                            if (count > 0) {
                                view.findViewById<TextView>(R.id.systemNicknameLabel).setTextWithParams(
                                        if (count == 1) "account_games_info_friend_plays" else "account_games_info_friends_play",
                                        mapOf("count" to count.toString())
                                )

                                view.findViewById<TextView>(R.id.systemNicknameLabel).isVisible = true
                            } else {
                                view.findViewById<TextView>(R.id.systemNicknameLabel).isVisible = false
                            }
                        }
                        holder.updateListener = friendCountObserver
                        // Run once now to show the current count; both arguments are ignored.
                        friendCountObserver.invoke(null, null)

                        // No level data
                        view.findViewById<TextView>(R.id.systemLevelLabel).isVisible = false
                    }
                    view.findViewById<ConstraintLayout>(R.id.systemRowView).setOnClickListener {
                        // Push game details screen
                        val activity = a_2.l(fragment) ?: return@setOnClickListener
                        val args = GameFragment.BackStackEntry(fragment.profile, key)
                        activity.pushEntry(args, null)
                    }

                    view.findViewById<ConstraintLayout>(R.id.systemRowView).isSoundEffectsEnabled = false

                    // The icon key follows the game name, e.g. AppIcon_alpha.png.
                    view.findViewById<ImageView>(R.id.systemImageView).setImageKey("AppIcon_$key.png", true)

                    // The checkmark appears only on connected games.
                    view.findViewById<ImageView>(R.id.checkmark).isVisible = game.connected
                }
                is NewGameRow -> {
                    val game = item.game
                    val key = game.name

                    // Same end-margin rule as game rows: 0 for the last item,
                    // list_padding_horizontal otherwise.
                    val endMargin = if (position == items.size - 1) 0 else view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)

                    CardRows.d(view.findViewById<ConstraintLayout>(R.id.systemRowView), items.roundTopCorners(position), items.roundBottomCorners(position), 0, endMargin)

                    view.findViewById<ConstraintLayout>(R.id.systemRowView).setOnClickListener click@{
                        // Push game details screen
                        val activity = a_2.l(fragment) ?: return@click
                        val args = GameFragment.BackStackEntry(fragment.profile, key)
                        // Built on each click from this row's image view and handed to pushEntry,
                        // whereas game rows pass null.
                        val presenter = GameRevealTransition(activity, key, view.findViewById(R.id.newSystemImageView) as SweepImageView)
                        activity.pushEntry(args, presenter)
                    }

                    view.findViewById<ConstraintLayout>(R.id.systemRowView).isSoundEffectsEnabled = false
                }
            }
        }

        /**
         * The badge shows only when the remote SHOW_GAME_PASS list exists and contains the key and
         * the count is positive; counts above 99 read "99+", so 150 shows "99+" and 42 shows "42".
         */
        fun updatePassesBadge(key: String, view: View) {
            val count = fragment.passCounts?.getOrElse(key) { null } ?: 0
            val showGamePass = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.SHOW_GAME_PASS)

            if (showGamePass != null && showGamePass.contains(key) && count > 0) {
                view.findViewById<TextView>(R.id.passesLabel).text = if (count > 99) "99+" else count.toString()
                view.findViewById<ImageView>(R.id.passesIcon).setImageKey("pass_$key.png", true)
                view.findViewById<TextView>(R.id.passesLabel).isVisible = true
                view.findViewById<ImageView>(R.id.passesIcon).isVisible = true
            } else {
                view.findViewById<ImageView>(R.id.passesIcon).setImageBitmap(null)
                view.findViewById<TextView>(R.id.passesLabel).isVisible = false
                view.findViewById<ImageView>(R.id.passesIcon).isVisible = false
            }
        }

    }
    // Flattens every friend's connectedSystems, with null treated as empty, and counts each game,
    // e.g. friends with [x, y], [x] and null give {x=2, y=1}.
    private inner class FriendCountsObserver : Function1<Either<Friends, NormalizedError>?, Unit> {
        override fun invoke(friends: Either<Friends, NormalizedError>?) {
            // When leftValue() or friends is null, the map becomes null and every row counts 0
            // friends.
            friendCounts = friends?.leftValue()?.friends?.let { friendList ->
                friendList.flatMap { it.connectedSystems.orEmpty() }.groupingBy { it }.eachCount()
            }
            (gamesList?.adapter as? GamesAdapter)?.notifyItemsChanged()
        }
    }

    // Kept in a field so subscribe and unsubscribe receive the same instance.
    private val friendCountsObserver = FriendCountsObserver()

    private inner class PassesObserver : Function1<ShopData?, Unit> {
        override fun invoke(shopData: ShopData?) {
            // Only SEASON_PASS items count, once per listed application, e.g. passes for [x] and
            // [x, y] give {x=2, y=1}; a null at any step leaves the map null.
            passCounts = shopData?.shopItems?.leftValue()?.inventory?.filter { it.type == ShopItem.ItemType.SEASON_PASS }?.flatMap { it.applications }?.groupingBy { it }?.eachCount()
            (gamesList?.adapter as? GamesAdapter)?.notifyItemsChanged()
        }
    }

    // Held for the same subscribe and unsubscribe pairing as friendCountsObserver.
    private val passesObserver = PassesObserver()

}

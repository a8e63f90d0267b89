/*
 * Shows the games a viewed profile has connected, as a name-sorted list with dividers, plus an
 * online indicator and season-pass donate controls for each game. Data comes from the parent
 * PublicProfileFragment through setConnectedSystems and onlineStatuses, and from the shop through
 * gamesObserver into gameState; changing either of the last two rebinds the whole adapter. Each
 * bound row stores an updateListener that recomputes its online and donate visibility from the
 * fragment's current fields. The shop listener, and the toolbar layout listener when one is set
 * up, are added in onViewCreated and removed in onDestroyView.
 */
package app.friends2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.roundBottomCorners
import androidx.savedstate.roundTopCorners
import app.donate.countSeasonPasses
import app.donate.hasSeasonPass
import app.id.model.AppId
import app.id.model.IdPresenceStatus
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextKeyWithParams
import app.profile2.ShopData
import app.ui.util.FragmentRowAdapter
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import app.ui.util.RemoteConfigKey
import app.ui.util.originalPaddingTop
import com.google.android.play.core.assetpacks.CardRows
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.TabAwareFragment
import io.sentry.android.ndk.a_2
import java.util.Observable

class PublicProfileGamesFragment : TabAwareFragment() {

    /**
     * Stays null until a ServerRelationship arrives; null keeps the list invisible and the
     * progress bar shown.
     */
    private var games: List<ListItem>? = null

    /**
     * Kept so onDestroyView can detach the listener from the parent fragment's view, which
     * outlives this one.
     */
    private var toolbarContainer: View? = null
    private var toolbarLayoutListener: View.OnLayoutChangeListener? = null

    /**
     * Notifies only on a real change, because notifyDataSetChanged rebinds every row; before the
     * view exists, the value is just stored.
     */
    var onlineStatuses: Map<AppId, IdPresenceStatus>? = null
        set(value) {
            if (field != value) {
                field = value
                (view?.findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.notifyDataSetChanged()
            }
        }

    /**
     * Unlike onlineStatuses, every shop callback rebinds the list, even when the data is
     * unchanged.
     */
    private var gameState: ShopData? = null
        set(value) {
            field = value
            (view?.findViewById<RecyclerView>(R.id.gamesList)?.adapter as? GamesAdapter)?.notifyDataSetChanged()
        }

    /**
     * Both listeners reference this fragment's views, so they are detached here to stop updates to
     * a destroyed view.
     */
    override fun onDestroyView() {
        SupercellId.sharedServices.shop().removeListener(gamesObserver)
        toolbarLayoutListener?.let { toolbarContainer?.removeOnLayoutChangeListener(it) }
        toolbarLayoutListener = null
        toolbarContainer = null
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_public_profile_games, container, false)
    }

    /**
     * setConnectedSystems runs before the adapter is attached, so its submitData finds no
     * GamesAdapter; it still fills games, which then seeds the new adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setConnectedSystems(getProfileFragment()?.profileState)
        onlineStatuses = getProfileFragment()?.platformProfiles

        val gamesList = requireView().findViewById<RecyclerView>(R.id.gamesList)
        gamesList.setHasFixedSize(true)
        gamesList.layoutManager = LinearLayoutManagerWrapper()
        gamesList.adapter = GamesAdapter(this, games.orEmpty())

        // The padding sync below is set up only when a_2.q(resources) is true.
        if (a_2.q(resources)) {
            val listPaddingVertical = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)
            getProfileFragment()?.view?.findViewById<FrameLayout>(R.id.toolbar_container)?.run {
                // The progress bar gets the toolbar height, and the list gets the toolbar height
                // plus list_padding_vertical; for example, a 120 px toolbar with 16 px padding
                // gives 136. Values already in place are skipped.
                val listener = View.OnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                    this@PublicProfileGamesFragment.view?.findViewById<View>(R.id.progressBar)?.run {
                        val offset = view.height
                        if (offset != originalPaddingTop) {
                            // Posted so the change runs after the current layout callback instead
                            // of inside it.
                            post(ProgressHeightTask(this, offset))
                        }
                    }
                    this@PublicProfileGamesFragment.view?.findViewById<RecyclerView>(R.id.gamesList)?.run {
                        val offset = view.height + listPaddingVertical
                        if (offset != originalPaddingTop) {
                            post(GamesHeightTask(this, offset))
                        }
                    }
                }
                addOnLayoutChangeListener(listener)
                toolbarLayoutListener = listener
                toolbarContainer = this
            }
        }

        SupercellId.sharedServices.shop().addListener(gamesObserver)
    }

    /**
     * Null when not hosted in a PublicProfileFragment; every caller then skips its work.
     */
    fun getProfileFragment() = (parentFragment as? PublicProfileFragment)

    /**
     * Any state that is not a ServerRelationship, or a null state, yields null games. Three games
     * named C, A and B give [A, divider, B, divider, C], which is five items; an empty
     * connectedSystems gives an empty, visible list.
     */
    fun setConnectedSystems(state: Relationship?) {
        // Games sorted by name, with a separator row between consecutive games
        games = (state?.unwrap() as? Relationship.ServerRelationship)
                ?.connectedSystems
                ?.sortedWith(GameNameComparator)
                ?.map(::GameRow)
                ?.withIndex()
                ?.flatMap { (index, row) ->
                    if (index == 0) listOf<ListItem>(row) else listOf<ListItem>(separatorRow, row)
                }

        val gamesList = view?.findViewById<RecyclerView>(R.id.gamesList)
        val progressBar = view?.findViewById<View>(R.id.progressBar)

        // Visibility is set even when the adapter is missing, so calls before the adapter is
        // attached still toggle the progress bar.
        if (games == null) {
            gamesList?.visibility = View.INVISIBLE
            progressBar?.visibility = View.VISIBLE
        } else {
            gamesList?.visibility = View.VISIBLE
            progressBar?.visibility = View.INVISIBLE
        }

        (gamesList?.adapter as? GamesAdapter)?.submitData(games)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    private class GamesAdapter(
            fragment: PublicProfileGamesFragment,
            games: List<ListItem>
    ) : FragmentRowAdapter<PublicProfileGamesFragment>(fragment, games) {

        /**
         * Divider rows and null holders are skipped; only GameRow items get bound.
         */
        override fun onBindItem(holder: ItemAdapter.ViewHolder?, position: Int, item: ListItem) {
            if (holder == null || item !is GameRow) return

            val itemView = holder.containerView

            val connected = item.connected
            val id = connected.game

            // The top and bottom corner flags come from the row's position in items.
            CardRows.d(itemView.findViewById<ConstraintLayout>(R.id.systemRowView),
                    items.roundTopCorners(position), items.roundBottomCorners(position), 0, 0)
            itemView.findViewById<TextView>(R.id.systemNameLabel).run {
                setTextKey("game_name_$id", null)
            }
            itemView.findViewById<TextView>(R.id.systemNicknameLabel).run {
                text = connected.nickname
                // A null or blank nickname collapses the label instead of leaving an empty gap.
                visibility = if (connected.nickname.isNullOrBlank()) View.GONE else View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.systemLevelLabel).run {
                // Null when there is no level; otherwise it holds the level and, if present, the
                // score. For example, level 12 with score 3400 gives params {"1":"12","2":"3400"},
                // and level 12 alone gives {"1":"12"}.
                val levelInfo = connected.level?.let { listOfNotNull(it.toString(), connected.score?.toString()) }

                if (levelInfo != null) {
                    val params = levelInfo.withIndex().associate { (it.index + 1).toString() to it.value }
                    setTextKeyWithParams("player_level_info_$id", params)

                    visibility = View.VISIBLE
                } else {
                    // The text is cleared so a recycled view shows no stale level.
                    text = null
                    visibility = View.GONE
                }
            }
            itemView.findViewById<ImageView>(R.id.systemImageView).run {
                setImageKey("AppIcon_$id.png", true)
            }
            fun profile() = fragment.getProfileFragment()
            val scid = profile()?.getSocialAccount()?.scid
            val relationship = profile()?.profileState?.relationship
            // Donation needs both a Friends relationship and the game id in the remote
            // SHOW_GAME_DONATE_PASS list; a missing list counts as false.
            val isFriend = (relationship is IdRelationshipStatus.Acquaintance.Friends
                    && SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.SHOW_GAME_DONATE_PASS)
                    ?.contains(id) == true)

            // Stored on the holder and also run once right away, so the row starts with the
            // correct online and donate state.
            val updateListener = { _: Observable?, _: Any? ->
                val onlineStatuses: Map<AppId, IdPresenceStatus>? = fragment.onlineStatuses
                val onlineStatus = onlineStatuses?.entries?.find { (key, status) ->
                    val game = key.game
                    // The indicator shows if any presence entry for this row's game is online.
                    game == item.connected.game && status.isOnline
                }

                itemView.findViewById<ImageView>(R.id.onlineStatusIndicator).visibility = when (onlineStatus) {
                    null -> View.GONE
                    else -> View.VISIBLE
                }

                if (scid != null && isFriend) {
                    // With 2 passes and the friend holding none, the donate button shows and
                    // pending hides; once the friend has a pass, only pending shows. A null
                    // gameState hides both.
                    val hasPasses = fragment.gameState?.let { countSeasonPasses(it, id) > 0 } ?: false
                    val has = fragment.gameState?.let { hasSeasonPass(it, id, scid) } ?: false

                    itemView.findViewById<Group>(R.id.donateButtonGroup).visibility = when {
                        hasPasses && !has -> View.VISIBLE
                        else -> View.GONE
                    }
                    itemView.findViewById<Group>(R.id.donatePendingGroup).visibility = when {
                        has -> View.VISIBLE
                        else -> View.GONE
                    }
                }
            }
            holder.updateListener = updateListener
            updateListener(null, null)

            // The listener leaves the donate groups untouched for non-friends, so this else branch
            // must hide them explicitly on recycled views.
            if (scid != null && isFriend) {
                itemView.findViewById<WidthAdjustingMultilineButton>(R.id.donateButton).setOnClickListener {
                    donateToFriend(id, connected)
                }
                itemView.findViewById<ImageView>(R.id.donateIcon).run {
                    setImageKey("pass_$id.png", true)
                }
                itemView.findViewById<ImageView>(R.id.donatePendingIcon).run {
                    setImageKey("pass_$id.png", true)
                }
            } else {
                itemView.findViewById<Group>(R.id.donateButtonGroup).visibility = View.GONE
                itemView.findViewById<Group>(R.id.donatePendingGroup).visibility = View.GONE
            }
        }

        /**
         * An empty name is used when the profile is gone, and the raw game id is used when no
         * localized name exists. scid is read again at confirmation, so nothing is donated if the
         * account has disappeared by then.
         */
        private fun donateToFriend(game: String, connected: IdConnectedSystem) {
            a_2.l(fragment)?.run {
                val name = fragment.getProfileFragment()?.profileState?.name.orEmpty()
                val gameName = SupercellId.sharedServices.texts.getText("game_name_${connected.game}")
                        ?: connected.game

                confirmDonation(game, name, gameName) {
                    val scid = fragment.getProfileFragment()?.getSocialAccount()?.scid ?: return@confirmDonation

                    // The shop's donate result goes to a_2.h together with DonateErrorHandler.
                    a_2.h(SupercellId.sharedServices.shop().donate(game, scid), fragment, DonateErrorHandler)
                }
            }
        }
    }

    private object GameNameComparator : Comparator<IdConnectedSystem> {

        /**
         * Case-insensitive on the localized name; a game without text sorts first as "". For
         * example, "Brawl" comes before "clash", and ties keep their input order because
         * sortedWith is stable.
         */
        override fun compare(o1: IdConnectedSystem, o2: IdConnectedSystem): Int {
            val v1 = o1.comparableName.orEmpty()
            val v2 = o2.comparableName.orEmpty()

            return v1.compareTo(v2, ignoreCase = true)
        }
    }

    /**
     * Applies the computed top value to the list when the posted task runs.
     */
    private class GamesHeightTask(
            private val view: RecyclerView,
            private val height: Int
    ) : Runnable {

        override fun run() {
            view.originalPaddingTop = height
        }
    }

    /**
     * Same as GamesHeightTask, but for the progress bar view.
     */
    private class ProgressHeightTask(
            private val view: View,
            private val height: Int
    ) : Runnable {

        override fun run() {
            view.originalPaddingTop = height
        }
    }

    /**
     * Kept as a single field instance, so addListener and removeListener receive the same object.
     */
    private val gamesObserver: (ShopData?) -> Unit = { data ->
        gameState = data
    }
}

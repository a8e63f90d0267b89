/*
 * Presents a sheet that lists the user's saved and shared accounts for switching, connecting,
 * forgetting, logging in or registering. onViewCreated collects local and shared accounts,
 * requests their profiles and batches token lookups; both results call updateProfiles, which
 * stores its inputs, rebuilds the whole row list and hands it to setRows. setRows switches between
 * the progress bar (null rows) and the list, and submits the rows to ProfileRowAdapter, whose bind
 * step wires each row's clicks to back-stack entries, dialogs or account loading. Views are read
 * through a per-fragment id cache that is cleared on destroy, and BackStackEntry together with the
 * nested head and navigation fragments sets how the sheet is shown.
 */
package com.sellerex.id.ui.profileselector

import androidx.savedstate.backStackEntry
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import account.linking.SharedProfile as Profile
import account.linking.BatchProfileResponseParser as ResultMapper
import api.ResultsFlattener
import app.asset.loadProfileImage
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextWithParams
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.ui.tokenlogin.TokenLoginFlowFragment
import com.sellerex.id.util.KParcelable
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.ui.util.ItemAdapter
import app.ui.util.FragmentRowAdapter
import app.ui.util.RemoteConfigKey
import app.ui.util.ListItem as Row
import app.ui.util.TabSwitchTouchListener
import app.ui.util.ListItemTop as TopRow
import app.ui.util.afterLaidOut
import app.ui.util.scaleInDelayed
import display.density
import display.formatScid
import app.backdrop.PathIconDrawable
import dialogs.CollapsingHeadFragment as BaseFragment
import dialogs.BackCloseNavigationFragment
import dialogs.ConfirmationDialog
import dialogs.NavigationFragment
import io.sentry.android.ndk.a_2
import org.json.JSONArray
import profiles.BatchAccountsListener
import profiles.ProfilesRequest
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.log10
import kotlin.math.max
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class ProfileSelectorFragment : BaseFragment() {

    /**
     * Local accounts from the last updateProfiles call. The forget dialog filters them to rebuild
     * the list without new requests.
     */
    private var accounts: List<IdAccount> = listOf()
    /**
     * Shared accounts from the last updateProfiles call. They are filtered together with accounts
     * when a row is forgotten.
     */
    private var secondaryAccounts: List<IdAccount> = accounts
    /**
     * Profiles keyed by scid from the profile request. The forget dialog and the batch-token
     * callback reuse this map as it is.
     */
    private var profiles: Map<String, Profile> = mapOf()

    /**
     * Id-to-view cache, created on first lookup. clearViewCache empties it on destroy so a later
     * view hierarchy is not served views from an old one.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks each id up in the root view once and serves later calls from the cache. When the
     * fragment has no view, it returns null and caches nothing.
     */
    fun findViewCached(id: Int): View? {
        val cache = viewCache ?: run {
            HashMap<Int, View>().also {
                viewCache = it
            }
        }

        return cache[id] ?: run {
            val rootView = view ?: return null
            rootView.findViewById<View>(id)
                .also {
                    cache[id] = it
                }
        }
    }

    /**
     * Acts only when the current rows hold no ProfileRow, and a null row list counts as none. The
     * choice runs in a task posted to the main looper. hasNotBoundAccounts is captured now, while
     * canSwitchProfiles is checked when the task runs.
     */
    fun navigateIfNeeded() {
        val hasRealAccounts = rows?.any { it is ProfileRow } ?: false

        if (!hasRealAccounts) {
            val hasNotBoundAccounts = rows?.any { it is NotBoundProfileRow } ?: false
            Handler(Looper.getMainLooper()).post {
                // If switching is allowed and there are no not-bound rows, authentication opens.
                // If switching is not allowed, a login entry carrying isForcedLogin opens. If
                // switching is allowed and not-bound rows exist, nothing is pushed.
                if (canSwitchProfiles() && !hasNotBoundAccounts) {
                    a_2.l(this)?.addEntry(AuthenticationFragment.BackStackEntry(false))
                } else if (!canSwitchProfiles()) {
                    a_2.l(this)?.let {
                        it.addEntry(MainActivity.createLoginEntryWithDefaults(
                            it,
                            isForcedLogin = isForcedLogin()
                        ))
                    }
                }
            }
        }
    }

    /**
     * Null means the profiles are still loading. In that case setRows shows the progress bar
     * instead of the list.
     */
    private var rows: List<Row>? = null
    /**
     * Stores the rows, then shows either the progress bar (null) or the list (non-null). Before
     * the view exists, every lookup returns null, so only the stored value changes.
     */
    fun setRows(value: List<Row>?) {
        rows = value
        if (value == null) {
            findViewCached(R.id.profileList)
                ?.visibility = View.INVISIBLE
            findViewCached(R.id.progressBar)
                ?.visibility = View.VISIBLE
        } else {
            findViewCached(R.id.profileList)
                ?.visibility = View.VISIBLE
            findViewCached(R.id.progressBar)
                ?.visibility = View.INVISIBLE
        }
        ((findViewCached(R.id.profileList) as RecyclerView?)?.adapter as? ProfileRowAdapter)?.submitData(value)
    }

    /**
     * Sets how the selector appears when pushed. It is always an overlay and a sheet, it is modal
     * only when slideOnEnter is set, and it uses ProfileSelectorHeadFragment as its head.
     */
    data class BackStackEntry(val isForcedLogin: Boolean = false, val slideOnEnter: Boolean = false) : BackStack.Entry(), KParcelable {
        override val isOverlay: Boolean = true
        override val fragmentClass: Class<out BaseFragment> = ProfileSelectorFragment::class.java

        override fun isSheet(activity: MainActivity): Boolean = true
        /**
         * The sheet height is a third of the screen width in integer math; for example, 1080 * 1 /
         * 3 gives 360 pixels.
         */
        override fun computeHeight(activity: MainActivity, screenWidth: Int, screenHeight: Int, layoutHeight: Int): Int = (screenWidth * 1 / 3)
        override val isModal: Boolean get() = slideOnEnter
        override fun getHeadClass(activity: MainActivity): Class<out BaseFragment> = ProfileSelectorHeadFragment::class.java
        /**
         * Picks the landscape navigation fragment when LandscapeLayoutCheck.c returns true for the
         * activity, and the portrait one otherwise.
         */
        override fun getNavigationClass(activity: MainActivity): Class<out NavigationFragment> =
            if (com.android.billingclient.api.LandscapeLayoutCheck.c(activity, "mainActivity", "mainActivity.resources")) {
                ProfileSelectorLandscapeNavigationFragment::class.java
            } else {
                ProfileSelectorNavigationFragment::class.java
            }

        override fun describeContents(): Int = 0
        /**
         * The parcel holds a single int, 1 or 0 for isForcedLogin. createFromParcel reads that int
         * back and leaves slideOnEnter at its default.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isForcedLogin) 1 else 0)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is how the platform finds a
             * Parcelable's creator.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    return BackStackEntry(source.readInt() != 0)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns false when the fragment has no back-stack entry. Any entry that is present must be
     * this BackStackEntry type, because a plain cast is used.
     */
    fun isForcedLogin() = (this.backStackEntry as BackStackEntry?)?.isForcedLogin ?: false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile_selector, container, false)
    /**
     * True only when all three hold: the configuration has a game account token, the current
     * account is null or does not have canShowProfile set to true, and the login is not forced. It
     * is re-evaluated on every call, so row building and navigation read the live state.
     */
    fun canSwitchProfiles(): Boolean = SupercellId.sharedServices.configuration.hasGameAccountToken && (SupercellId.sharedServices.currentAccount?.canShowProfile != true) && !isForcedLogin()

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Styles the saved-logins tab as a single tab with id and gear icons. Its title starts as
        // switch_heading, and updateProfiles later replaces it.
        findViewCached(R.id.saved_logins)?.also {
            it.setBackgroundResource(R.drawable.tab_button_single)

            it.findViewById<RelativeLayout>(R.id.tab_icon).setBackgroundResource(R.drawable.tab_icon_shadows)

            it.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left).setImageKey("tab_icon_id.png", true)
            it.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right).setImageKey("tab_icon_gear.png", true)

            it.findViewById<TextView>(R.id.tab_title).setTextKey("switch_heading", null)
            it.setOnTouchListener(TabSwitchTouchListener(it))
        }

        // Re-applies rows kept from an earlier view so the visibility matches. On first creation
        // rows is null, so the progress bar shows.
        setRows(rows)

        (findViewCached(R.id.profileList) as RecyclerView).setHasFixedSize(true)
        (findViewCached(R.id.profileList) as RecyclerView).layoutManager = LinearLayoutManagerWrapper()
        (findViewCached(R.id.profileList) as RecyclerView).adapter = ProfileRowAdapter(this, rows ?: listOf())

        // Without a context no requests start, and the list keeps whatever state setRows gave it.
        val context = this.context ?: return

        // Takes a snapshot of the stored local accounts. Shared accounts are added only when
        // a_2.l(this) is non-null and maintenance mode is off.
        val localAccounts = SupercellId.accounts.toList()
        val sharedAccounts = if (a_2.l(this) != null
            && !MainActivity.isMaintenanceMode
        ) SupercellId.sharedServices.sharedAccounts() else emptyList()
        val accounts = localAccounts + sharedAccounts

        // With no accounts at all no request is made. On first creation rows are still null here,
        // so navigateIfNeeded moves on to authentication or login.
        if (accounts.isEmpty()) {
            navigateIfNeeded()
            return
        }

        // Duplicates are removed, so a scid held by both a local and a shared account is requested
        // only once.
        val accountScids = accounts.map { it.supercellId }.distinct()

        // The callback receives the fragment and the profile map, and rebuilds the rows from the
        // two account lists captured here.
        a_2.K(a_2.L(ProfilesRequest(context, accountScids)), this) { fragment: ProfileSelectorFragment, profiles: Map<String, Profile> ->
            fragment.updateProfiles(localAccounts, sharedAccounts, profiles)
        }

        // Token batching uses the same gate as loading shared accounts.
        if (a_2.l(this) != null
            && !MainActivity.isMaintenanceMode
        ) {
            // Every local account with a non-empty token adds it. Shared accounts add at most one
            // token per scid: the first non-empty one in that scid's group.
            val tokensFromLocalAccounts = localAccounts.mapNotNull {
                it.scidToken.takeIf { token -> token.isNotEmpty() }
            }
            val tokensFromSharedAccounts = sharedAccounts.groupBy {
                it.supercellId
            }.values.mapNotNull { accountsForScid ->
                accountsForScid.firstOrNull {
                    it.scidToken.isNotEmpty()
                }?.scidToken
            }
            val allScidTokens = tokensFromLocalAccounts + tokensFromSharedAccounts

            val batchGetByTokensService = SupercellId.sharedServices.accountService
            val application = SupercellId.sharedServices.configuration.app
            // The batch size comes from remote config and defaults to 10. coerceAtLeast(1) keeps
            // chunked from getting zero or a negative size, which it rejects. For example, 23
            // tokens with a limit of 10 become chunks of 10, 10 and 3, so three requests go out.
            val accountBatchLimit = (SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.ACCOUNT_BATCH_GET_LIMIT)?.toInt() ?: 10).coerceAtLeast(1)

            // Each chunk becomes one accounts.batchGetByAccountTokens request. Its accountTokens
            // parameter is the chunk serialized as a JSON array string, and the request is chained
            // through handleResponseData and a ResultMapper.
            val batchRequests = allScidTokens.chunked(accountBatchLimit).map { chunk ->
                a_2.M(
                    a_2.M(
                        batchGetByTokensService.request(
                            "accounts.batchGetByAccountTokens",
                            mapOf(
                                "accountTokens" to JSONArray(chunk).toString(),
                                "application" to application.toKey()
                            )
                        ),
                        batchGetByTokensService::handleResponseData
                    ),
                    ResultMapper(batchGetByTokensService)
                )
            }
            // All chunk requests are awaited together in GlobalScope, and the combined list is
            // passed on with ResultsFlattener. This gives one result for every batch.
            val batchResult = a_2.M(GlobalScope.async { batchRequests.awaitAll() }, ResultsFlattener)
            a_2.I(batchResult, BatchAccountsListener)
            // The callback rebuilds the rows using the profiles already stored on the fragment.
            // That map is still empty if the profile request has not delivered yet.
            a_2.H(batchResult, this, { fragment: ProfileSelectorFragment, _: Any? ->
                fragment.updateProfiles(localAccounts, sharedAccounts, fragment.profiles)
            }, null, { _: Any? -> })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the cached views so the destroyed fragment no longer holds them.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Rebuilds the whole row list from scratch. The order is: a connect section for shared
     * profiles without this game, a switch section for local accounts and for shared profiles with
     * this game, then the other-accounts section. The inputs are stored first so the forget dialog
     * can filter them later.
     */
    internal fun updateProfiles(accounts: List<IdAccount>, secondaryAccounts: List<IdAccount>, profiles: Map<String, Profile>) {
        this.accounts = accounts
        this.secondaryAccounts = secondaryAccounts
        this.profiles = profiles

        // associateBy keeps the last local account for each scid, while groupBy keeps every shared
        // account for each scid.
        val localAccountsByScids = accounts.associateBy { it.supercellId }
        val secondaryAccountsByScids = secondaryAccounts.groupBy { it.supercellId }
        // Maps every profile scid to its connected system for the configured game, or to null when
        // that profile has none for this game.
        val connectedSystemsByScids = profiles.map {
            it.key to it.value.connectedSystems.find { connectedSystem ->
                connectedSystem.game == SupercellId.sharedServices.configuration.game
            }
        }.toMap()

        // Local scids in input order, duplicates included. Local rows are never sorted.
        val accountsScids = accounts.map { it.supercellId }.toMutableList()

        // Shared-only scids whose profile has this game become switch rows. Shared-only scids with
        // a profile but without this game become connect rows. A shared scid missing from profiles
        // fits neither and gets no row. For example, with shared scids A (has this game), B (other
        // games only) and C (no profile), A is switchable, B is a connect row and C is dropped.
        val secondaryProfilesWithConnectedSystem = secondaryAccountsByScids.keys.filter { connectedSystemsByScids[it] != null && it !in localAccountsByScids }.toMutableList()
        val secondaryProfilesWithoutConnectedSystem = secondaryAccountsByScids.keys.filter { connectedSystemsByScids[it] == null
                && it !in localAccountsByScids
                && profiles.containsKey(it)
        }.toMutableList()

        // Pairs each connect scid with its shared accounts and profile. The filters above already
        // guarantee both exist, so mapNotNull drops nothing here.
        val notBoundProfiles = secondaryProfilesWithoutConnectedSystem.mapNotNull {
            val secondaryAccountsForCurrentScid = secondaryAccountsByScids[it]
            val profile = profiles[it]

            if (secondaryAccountsForCurrentScid != null
                && profile != null
            ) {
                NotBoundProfileRow(it, secondaryAccountsForCurrentScid, profile)
            } else {
                null
            }
        }

        // TopRow is always the first row, whatever sections follow.
        var rows = listOf<Row>(TopRow)

        // The connect section appears only when switching is allowed. Otherwise any not-bound rows
        // are left out and the tab title reads switch_heading_switch.
        if (canSwitchProfiles() && notBoundProfiles.isNotEmpty()) {
            val headerRows = rows + HeaderFirstItemRow("switch_heading_connect")
            val collator = SupercellId.sharedServices.configuration.collator
            // sortedWith is stable, so the second sort sets the order. NotBoundNameComparator's
            // order survives only among rows that the collator treats as equal.
            rows = headerRows + notBoundProfiles
                .sortedWith(NotBoundNameComparator)
                .sortedWith(CollatedNotBoundNameComparator(collator)) + SpaceRow
            findViewCached(R.id.saved_logins)
                ?.findViewById<TextView>(R.id.tab_title)
                ?.setTextKey("switch_heading_connect", null)
        } else {
            findViewCached(R.id.saved_logins)
                ?.findViewById<TextView>(R.id.tab_title)
                ?.setTextKey("switch_heading_switch", null)
        }

        // The switch section is built when there is at least one local scid or one shared scid
        // with this game.
        if (accountsScids.isNotEmpty()
            || secondaryProfilesWithConnectedSystem.isNotEmpty()) {
            // The score width is based on the largest absolute score among every profile that has
            // a system for this game.
            val highestScore = connectedSystemsByScids.values.mapNotNull { system ->
                system?.score?.let { abs(it) }
            }.maxOrNull()

            // Digit count is ceil(log10(n + 1)), with a minimum of 1. For example, 999 gives 3,
            // 1000 gives 4 and 0 gives 1; with no scores at all the count is 0. Every row of this
            // build shares the value.
            val highestScoreDigit = if (highestScore != null) {
                max(1, ceil(log10(highestScore.toDouble() + 1)).toInt())
            } else {
                0
            }

            // When the connect section sits above, this section gets a mid-list section header.
            // Otherwise its heading is the list's first header.
            val headerRows = rows + if (canSwitchProfiles() && notBoundProfiles.isNotEmpty()) {
                SectionHeaderRow("switch_switch_heading")
            } else {
                HeaderFirstItemRow("switch_heading_switch")
            }

            // Local rows keep the account order and come before the shared rows. The shared rows
            // get the same two-pass name sort as the connect section.
            val localRows = headerRows + accountsScids.map {
                ProfileRow(
                    it,
                    localAccountsByScids[it],
                    secondaryAccountsByScids[it] ?: emptyList(),
                    connectedSystemsByScids[it],
                    profiles[it],
                    highestScoreDigit
                )
            }
            val secondaryRows = secondaryProfilesWithConnectedSystem.map {
                ProfileRow(
                    it,
                    localAccountsByScids[it],
                    secondaryAccountsByScids[it] ?: emptyList(),
                    connectedSystemsByScids[it],
                    profiles[it],
                    highestScoreDigit
                )
            }
            val collator = SupercellId.sharedServices.configuration.collator
            rows = localRows + secondaryRows
                .sortedWith(ProfileNameComparator)
                .sortedWith(CollatedProfileNameComparator(collator)) + SpaceRow
        }

        // The other-accounts section always ends with the login row. The register row is added
        // only when switching is allowed.
        val otherOptions = rows + SectionHeaderRow("switch_other_accounts_heading") + LoginFlowRow

        setRows(if (canSwitchProfiles()) otherOptions + RegisterRow else otherOptions)
    }

    /**
     * Binds each row type to its views. Clicks lead to back-stack pushes, dialogs or account
     * loading through the owning fragment.
     */
    class ProfileRowAdapter(fragment: ProfileSelectorFragment, rows: List<Row>) : FragmentRowAdapter<ProfileSelectorFragment>(fragment, rows) {
        /**
         * Holds the last measured minimum score width as (digit count, pixel width). Rows with the
         * same digit count skip measuring text.
         */
        private var scoreWidthCache: Pair<Int, Int> = Pair(0, 0)

        /**
         * holder must be non-null because of the !!. Singleton rows are matched by equality and
         * data rows by type, and a row type with no branch is left as inflated.
         */
        override fun onBindItem(holder: ItemAdapter.ViewHolder?, position: Int, item: Row) {
            holder!!.containerView.apply {
                if (item == PlayingWithoutSupercellIdFooterRow) {
                    findViewById<TextView>(R.id.authentication).setTextKey("switch_another_account_btn", LabelWithIconBinder)
                    findViewById<TextView>(R.id.authentication).setOnClickListener {
                        SupercellId.sharedServices.analytics.track("Saved Credentials", "click")
                        val activity = a_2.l(fragment)
                        if (activity != null) {
                            val entry = AuthenticationFragment.BackStackEntry(true)
                            activity.pushEntry(entry, null)
                        }
                    }
                } else if (item == FooterRow) {
                    findViewById<WidthAdjustingMultilineButton>(R.id.loginWithAnotherIdButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.track("Saved Credentials", "click")
                        val activity = a_2.l(fragment)
                        if (activity != null) {
                            activity.pushEntry(MainActivity.createLoginEntryWithDefaults(
                                activity,
                                isForcedLogin = true
                            ), null)
                        }
                    }
                } else if (item is SectionHeaderRow) {
                    findViewById<TextView>(R.id.title).setTextKey(item.titleKey, null)
                } else if (item is HeaderFirstItemRow) {
                    (this as? TextView)?.setTextKey(item.titleKey, null)
                } else if (item is LoginFlowRow) {
                    // Login and register rows share one layout. Only the icon, label, click target
                    // and the tag key set on buttonView differ.
                    findViewById<ImageView>(R.id.iconView).setImageKey("account_switcher_icon_login.png", true)
                    findViewById<TextView>(R.id.labelView).setTextKey("switch_other_accounts_login", null)
                    // Pushes a login entry carrying the fragment's forced-login flag. Nothing
                    // happens when a_2.l returns null.
                    findViewById<ConstraintLayout>(R.id.buttonView).setOnClickListener {
                        SupercellId.sharedServices.analytics.track("Saved Credentials", "click")
                        val activity = a_2.l(fragment)
                        if (activity != null) {
                            activity.pushEntry(MainActivity.createLoginEntry(null, fragment.isForcedLogin()), null)
                        }
                    }
                    findViewById<ConstraintLayout>(R.id.buttonView).setTag(R.id.loginButton, Unit)
                } else if (item is RegisterRow) {
                    findViewById<ImageView>(R.id.iconView).setImageKey("account_switcher_icon_register.png", true)
                    findViewById<TextView>(R.id.labelView).setTextKey("switch_other_accounts_register", null)
                    findViewById<ConstraintLayout>(R.id.buttonView).setOnClickListener {
                        SupercellId.sharedServices.analytics.track("Saved Credentials", "click")
                        val activity = a_2.l(fragment)
                        if (activity != null) {
                            activity.pushEntry(MainActivity.createRegistrationEntry(null), null)
                        }
                    }
                    findViewById<ConstraintLayout>(R.id.buttonView).setTag(R.id.register, Unit)
                } else if (item is NotBoundProfileRow) {
                    // A not-bound row shows the profile name, or the formatted scid in gray when
                    // there is no name.
                    findViewById<ShapeableImageView>(R.id.sharedAvatarImageView).loadProfileImage(item.image)
                    findViewById<TextView>(R.id.sharedProfileName).text = item.name ?: formatScid(item.scid)
                    findViewById<TextView>(R.id.sharedProfileName).setTextColor(
                        ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black)
                    )

                    // Game icons are sized from a dimension resource, and each added one gets a 4
                    // dp start margin.
                    val iconSize = context.resources.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size)
                    val gameIcons = findViewById<LinearLayout>(R.id.gameIcons)
                    val iconViews = (0 until gameIcons.childCount)
                        .mapNotNull { gameIcons.getChildAt(it) }
                        .mapNotNull { it as? ImageView }

                    // Reuse existing icon views and add new ones only when more games are connected
                    item.valvoLor.forEachIndexed { index, game ->
                        val iconView = iconViews.getOrNull(index) ?: ImageView(context).also {
                            it.layoutParams = ViewGroup.MarginLayoutParams(iconSize, iconSize).apply {
                                marginStart = (4 * density).toInt()
                            }
                            findViewById<LinearLayout>(R.id.gameIcons).addView(it)
                        }
                        iconView.setImageKey("AppIcon_$game.png", true)
                    }
                    // Icons beyond the game count are removed. For example, with three existing
                    // icons and one game, the first icon is reused and two are removed.
                    for (iconView in iconViews.drop(item.valvoLor.size)) {
                        findViewById<LinearLayout>(R.id.gameIcons).removeView(iconView)
                    }

                    // Logs in by token when the row has a token and isDorbeVel() is false.
                    // Otherwise it pushes a login entry with IdLoginDetails built from the row's
                    // email.
                    findViewById<ConstraintLayout>(R.id.sharedProfileAccountView).setOnClickListener {
                        SupercellId.sharedServices.analytics.track("Shared Credentials", "click")
                        val activity = a_2.l(fragment)
                        if (activity != null) {
                            val scidToken = item.scidToken
                            val entry: FlowFragment.BackStackEntry = if (scidToken != null && !SupercellId.sharedServices.configuration.isDorbeVel()) {
                                TokenLoginFlowFragment.BackStackEntry(item.email, scidToken, false)
                            } else {
                                MainActivity.createLoginEntryWithDefaults(
                                    activity,
                                    details = IdLoginDetails(item.email, true, false)
                                )
                            }
                            activity.pushEntry(entry, null)
                        }
                    }
                } else if (item is ProfileRow) {
                    // Game, score and level-text keys are all built from the configured game name,
                    // as in AppIcon_<game>.png.
                    val currentGame = SupercellId.sharedServices.configuration.game

                    findViewById<ShapeableImageView>(R.id.avatarImageView).loadProfileImage(item.image)

                    findViewById<TextView>(R.id.profileName).text = item.name ?: formatScid(item.scid)
                    findViewById<TextView>(R.id.profileName).setTextColor(
                        ContextCompat.getColor(context, if (item.name == null) R.color.gray40 else R.color.black)
                    )

                    // The username prefers the connected system's nickname and falls back to the
                    // local account's appAccount. The nickname container is hidden when the result
                    // is null or blank.
                    val username = item.username ?: item.localAccount?.appAccount

                    findViewById<LinearLayout>(R.id.systemNicknameContainer).run {
                        visibility = if (username != null && username.isNotBlank()) View.VISIBLE else View.GONE
                    }

                    findViewById<ImageView>(R.id.gameIconView).run {
                        setImageKey("AppIcon_$currentGame.png", true)
                    }

                    findViewById<TextView>(R.id.systemNicknameLabel).run {
                        text = username
                    }

                    // With a local account, a clean account (no error, non-empty token) is loaded
                    // and the selector dismissed. Otherwise login_expired is shown and a fresh
                    // login is pushed. Without a local account, a row with shared accounts makes
                    // the same token-or-login choice, and a row with neither does nothing on tap.
                    findViewById<ConstraintLayout>(R.id.profileAccountView).setOnClickListener {
                        val localAccount = item.localAccount
                        if (localAccount != null) {
                            SupercellId.sharedServices.analytics.track("Saved Credentials", "click")
                            if (localAccount.error.isNullOrEmpty() && localAccount.scidToken.isNotEmpty()) {
                                SupercellId.loadAccount(item.email, localAccount.scidToken, true)
                                SupercellId.dismiss()
                            } else {
                                a_2.l(fragment)?.showErrorMessage("login_expired", null)
                                val activity = a_2.l(fragment)
                                if (activity != null) {
                                    // item.scidToken comes only from shared accounts, so a row
                                    // with no shared token always takes the login-entry branch,
                                    // which carries the account's rememberMe.
                                    val scidToken = item.scidToken
                                    val entry: FlowFragment.BackStackEntry = if (scidToken != null && !SupercellId.sharedServices.configuration.isDorbeVel()) {
                                        TokenLoginFlowFragment.BackStackEntry(item.email, scidToken, true)
                                    } else {
                                        MainActivity.createLoginEntryWithDefaults(
                                            activity,
                                            details = IdLoginDetails(item.email, localAccount.rememberMe, false)
                                        )
                                    }
                                    activity.pushEntry(entry, null)
                                }
                            }
                        } else if (item.sharedAccounts.isNotEmpty()) {
                            SupercellId.sharedServices.analytics.track("Shared Credentials", "click")
                            val activity = a_2.l(fragment)
                            if (activity != null) {
                                val scidToken = item.scidToken
                                val entry: FlowFragment.BackStackEntry = if (scidToken != null && !SupercellId.sharedServices.configuration.isDorbeVel()) {
                                    TokenLoginFlowFragment.BackStackEntry(item.email, scidToken, true)
                                } else {
                                    MainActivity.createLoginEntryWithDefaults(
                                        activity,
                                        details = IdLoginDetails(item.email, true, false)
                                    )
                                }
                                activity.pushEntry(entry, null)
                            }
                        }
                    }

                    // The delete icon is rebuilt on every bind. It combines a filled gray80 circle
                    // path and a stroked gray95 path with square caps 2 dp wide, drawn by
                    // PathIconDrawable at 28 dp square.
                    val deleteIconSize = 28 * density
                    val circlePath = Path()
                    circlePath.addOval(RectF(0.0f, 0.0f, 28.0f, 28.0f), Path.Direction.CCW)
                    a_2.C(circlePath)
                    val circlePaint = Paint()
                    circlePaint.isAntiAlias = true
                    circlePaint.style = Paint.Style.FILL
                    circlePaint.color = ContextCompat.getColor(context, R.color.gray80)
                    val crossPath = Path()
                    a_2.c(crossPath, 18.7057, 9.29412)
                    a_2.b(crossPath, 9.29397, 18.7059)
                    a_2.c(crossPath, 18.7057, 18.7059)
                    a_2.b(crossPath, 9.29397, 9.29397)
                    a_2.C(crossPath)
                    val crossPaint = Paint()
                    crossPaint.isAntiAlias = true
                    crossPaint.style = Paint.Style.STROKE
                    crossPaint.strokeCap = Paint.Cap.SQUARE
                    crossPaint.strokeWidth = density * 2.0f
                    crossPaint.color = ContextCompat.getColor(context, R.color.gray95)
                    findViewById<ImageView>(R.id.deleteAccountCross).setImageDrawable(
                        PathIconDrawable("DeleteRowButton", deleteIconSize, deleteIconSize, circlePath to circlePaint, crossPath to crossPaint)
                    )

                    // Forgetting the account that is currently signed in asks for confirmation,
                    // and OK deletes it through deleteAccount. The handler then returns before
                    // reaching the forget dialog. The current account is matched by scid, or by
                    // email when the current scid is empty.
                    findViewById<ImageView>(R.id.deleteAccountButton).setOnClickListener {
                        val localAccount = item.localAccount
                        if (localAccount != null) {
                            val currentAccount = SupercellId.sharedServices.currentAccount
                            if (currentAccount != null) {
                                val isCurrentAccount = if (currentAccount.supercellId.isNotEmpty()) {
                                    currentAccount.supercellId == localAccount.supercellId
                                } else {
                                    currentAccount.email == localAccount.email
                                }
                                if (isCurrentAccount) {
                                    SupercellId.sharedServices.analytics.track("Saved Credentials", "click")
                                    val activity = a_2.l(fragment)
                                    if (activity != null) {
                                        val dialog = ConfirmationDialog()
                                        // Reuses any arguments already on the dialog, then sets
                                        // its four text keys.
                                        val arguments = dialog.arguments ?: Bundle()
                                        arguments.putString("titleKey", "account_confirm_heading")
                                        arguments.putString("textKey", "account_confirm_description")
                                        arguments.putString("okButtonKey", "account_confirm_btn_confirm")
                                        arguments.putString("cancelButtonKey", "account_confirm_btn_cancel")
                                        dialog.arguments = arguments
                                        dialog.onOkClick = {
                                            SupercellId.deleteAccount(localAccount)
                                        }
                                        activity.showDialog(dialog, "popupDialog")
                                    }
                                    return@setOnClickListener
                                }
                            }
                        }

                        // Every other row, including a local one when no account is current, goes
                        // through the forget dialog. Analytics labels it Shared when the row has
                        // shared accounts.
                        if (item.sharedAccounts.isNotEmpty()) {
                            SupercellId.sharedServices.analytics.track("Shared Credentials", "click")
                        } else {
                            SupercellId.sharedServices.analytics.track("Saved Credentials", "click")
                        }
                        val activity = a_2.l(fragment)
                        if (activity != null) {
                            val builder = ConfirmationDialog.Builder(
                                "switch_forget_confirm_heading",
                                "switch_forget_confirm_btn_confirm",
                                "switch_forget_confirm_btn_cancel"
                            )
                            builder.subtitle = "switch_forget_confirm_description"
                            val dialog = builder.build()
                            // OK deletes the local account, if there is one. It then rebuilds the
                            // list from the stored accounts with every account of this scid
                            // removed from both lists. The stored profiles are reused, so nothing
                            // is fetched again.
                            dialog.onOkClick = {
                                item.localAccount?.let { SupercellId.deleteAccount(it) }
                                fragment.updateProfiles(
                                    fragment.accounts.filter { it.supercellId != item.scid },
                                    fragment.secondaryAccounts.filter { it.supercellId != item.scid },
                                    fragment.profiles
                                )
                            }
                            activity.showDialog(dialog, "popupDialog")
                        }
                    }

                    findViewById<TextView>(R.id.systemProgressLabel).run {
                        if (item.progress != null) {
                            // Progress values become numbered template parameters for the per-game
                            // level text; for example, ["42"] becomes {"1": "42"}.
                            val progressArgs = item.progress.mapIndexed { index, s ->
                                (index + 1).toString() to s
                            }.toMap()
                            // The label starts hidden. SubtitleVisibilityBinder is the binder
                            // handed to setTextWithParams, and when applied it shows the label
                            // only for non-empty text.
                            visibility = View.GONE
                            setTextWithParams(this, "switch_player_level_info_$currentGame",
                                progressArgs, null, SubtitleVisibilityBinder)
                        } else {
                            visibility = View.GONE
                        }
                    }

                    // score
                    item.score?.let { score ->
                        findViewById<TextView>(R.id.scoreTextView).run {
                            text = score.toString()
                            // The minimum width is whatever fits scoreDigits zeros in the view's
                            // paint, so scores line up across rows. For example, with 5 digits
                            // every score view is at least as wide as "00000". Measuring is redone
                            // only when the digit count differs from the cached one.
                            minimumWidth = when (
                                scoreWidthCache.first ==
                                        item.scoreDigits) {

                                true -> scoreWidthCache.second
                                false -> {
                                    val chars = CharArray(item.scoreDigits) { '0' }
                                    val width = ceil(paint.measureText(String(chars))).toInt()
                                    scoreWidthCache = Pair(item.scoreDigits, width)
                                    width
                                }
                            }
                        }

                        findViewById<ImageView>(R.id.scoreIconView).run {
                            setImageKey("score_icon_$currentGame.png", true)
                        }

                        findViewById<LinearLayout>(R.id.scoreContainer).run {
                            visibility = View.VISIBLE
                        }
                    } ?: run {
                        findViewById<LinearLayout>(R.id.scoreContainer).run {
                            visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Head fragment shown with the sheet. It only inflates its layout.
     */
    class ProfileSelectorHeadFragment() : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_profile_selector_head, container, false)

        override fun onDestroy() {
            super.onDestroy()
            clearViewCache()
        }

        override fun clearViewCache() {
        }
    }

    /**
     * Portrait navigation bar. Back closes the selector through popBackOrDismiss.
     */
    class ProfileSelectorNavigationFragment : BackCloseNavigationFragment() {
        companion object {
            init {
                setOf(R.id.navigation_back_button, R.id.navigation_close_button)
            }
        }

        /**
         * Finds the selector fragment hosted in R.id.body. The analytics event and the pop happen
         * only when one is found; otherwise the tap is ignored.
         */
        override fun handleBackAction(button: View) {
            val profileFragment = fragmentManager?.fragments
                ?.filter { it.id == R.id.body }
                ?.filterIsInstance<ProfileSelectorFragment>()
                ?.firstOrNull()
            if (profileFragment != null) {
                SupercellId.sharedServices.analytics.track("Saved Credentials", "click")
                a_2.l(profileFragment)?.popBackOrDismiss()
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            clearViewCache()
        }
    }

    /**
     * Landscape navigation bar with its own id-to-view cache, cleared on destroy.
     */
    class ProfileSelectorLandscapeNavigationFragment : NavigationFragment() {
        private var viewCache: HashMap<Int, View>? = null

        override val backButton: View?
            get() = findViewCachedById(R.id.navigation_back_button) as ImageButton?

        override val closeButton: View?
            get() = findViewCachedById(R.id.navigation_close_button) as ImageButton?

        override fun handleBackAction(button: View) {
            // Same lookup, tracking and pop as the portrait navigation fragment.
            val profileFragment = fragmentManager?.fragments
                ?.filter { it.id == R.id.body }
                ?.filterIsInstance<ProfileSelectorFragment>()
                ?.firstOrNull()
            if (profileFragment != null) {
                SupercellId.sharedServices.analytics.track("Saved Credentials", "click")
                a_2.l(profileFragment)?.popBackOrDismiss()
            }
        }

        /**
         * The close button's scale-in waits 500 ms or 300 ms, depending on a_2.q(resources).
         */
        override fun onShowAnimated(view: View) {
            (findViewCachedById(R.id.navigation_close_button) as ImageButton?)?.scaleInDelayed(
                if (a_2.q(resources)) 500L else 300L
            )
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_navigation_landscape_back_or_close, container, false)

        /**
         * The back button is the only animated view. Both buttons are tinted white after layout,
         * guarded by isAdded because the fragment may already be detached by then. Close is
         * visible only when there is at most one back-stack entry, which counts as 0 when a_2.l
         * returns null.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            animatedViews = listOfNotNull(findViewCachedById(R.id.navigation_back_button) as ImageButton?)

            view.afterLaidOut {
                if (isAdded) {
                    (findViewCachedById(R.id.navigation_back_button) as ImageButton?)?.imageTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white))
                    (findViewCachedById(R.id.navigation_close_button) as ImageButton?)?.imageTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white))
                }
            }

            (findViewCachedById(R.id.navigation_close_button) as ImageButton?)?.visibility =
                if ((a_2.l(this)?.backStackSize ?: 0) > 1) View.INVISIBLE else View.VISIBLE
            super.onViewCreated(view, savedInstanceState)
        }

        override fun onDestroy() {
            super.onDestroy()
            clearViewCache()
        }

        /**
         * Same caching rule as findViewCached in the selector: one lookup per id, and null with
         * nothing cached when there is no view.
         */
        fun findViewCachedById(id: Int): View? {
            val cache = viewCache ?: run {
                HashMap<Int, View>().also {
                    viewCache = it
                }
            }

            return cache[id] ?: run {
                val rootView = view ?: return null
                rootView.findViewById<View>(id).also {
                    cache[id] = it
                }
            }
        }

        override fun clearViewCache() {
            viewCache?.clear()
        }
    }

    /**
     * Heading used when its section is the list's first. Identity and content both follow
     * titleKey. Binding sets the text on the row's root view when that view is a TextView.
     */
    data class HeaderFirstItemRow(val titleKey: String) : Row {
        override val layoutId: Int = R.layout.fragment_profile_selector_list_header

        override fun isSameItem(other: Row): Boolean = other is HeaderFirstItemRow && other.titleKey == titleKey

        override fun isContentSame(other: Row): Boolean {
            if (other !is HeaderFirstItemRow) {
                return false
            }
            return titleKey == other.titleKey
        }
    }

    /**
     * Heading placed in the middle of the list, bound through its R.id.title view. Identity and
     * content both follow titleKey.
     */
    data class SectionHeaderRow(val titleKey: String) : Row {
        override val layoutId: Int = R.layout.list_item_section_header

        override fun isSameItem(other: Row): Boolean = other is SectionHeaderRow && other.titleKey == titleKey

        override fun isContentSame(other: Row): Boolean {
            if (other !is SectionHeaderRow) {
                return false
            }
            return titleKey == other.titleKey
        }
    }

    /**
     * Singleton rows compare by identity and never report a content change, since they carry no
     * data.
     */
    object LoginFlowRow : Row {
        override val layoutId: Int = R.layout.fragment_profile_selector_login_flow_row_view

        override fun isSameItem(other: Row): Boolean = other === this

        override fun isContentSame(other: Row): Boolean = true
    }

    /**
     * Spacer added after each profile section.
     */
    object SpaceRow : Row {
        override val layoutId: Int = R.layout.list_item_space

        override fun isSameItem(other: Row): Boolean = other === this

        override fun isContentSame(other: Row): Boolean = true
    }

    object RegisterRow : Row {
        override val layoutId: Int = R.layout.fragment_profile_selector_login_flow_row_view

        override fun isSameItem(other: Row): Boolean = other === this

        override fun isContentSame(other: Row): Boolean = true
    }

    object PlayingWithoutSupercellIdFooterRow : Row {
        override val layoutId: Int = R.layout.fragment_profile_selector_list_playing_without_supercell_id_footer

        override fun isSameItem(other: Row): Boolean = other === this

        override fun isContentSame(other: Row): Boolean = true
    }

    object FooterRow : Row {
        override val layoutId: Int = R.layout.fragment_profile_selector_list_footer

        override fun isSameItem(other: Row): Boolean = other === this

        override fun isContentSame(other: Row): Boolean = true
    }

    /**
     * Connect row for a shared profile that has no system for the configured game. valvoLor holds
     * the games the profile does have.
     */
    internal data class NotBoundProfileRow(
        val accounts: List<IdAccount>,
        val scid: String,
        val name: String?,
        val image: ProfileImage,
        val valvoLor: List<String>
    ) : Row {
        override val layoutId: Int = R.layout.fragment_profile_selector_not_bound_profile_row_view
        /**
         * The first email and the first non-empty token across the row's accounts, each null when
         * no account has one.
         */
        val email: String? = accounts.mapNotNull { it.email }.firstOrNull()
        val scidToken: String? = accounts.mapNotNull { account ->
            account.scidToken.takeIf { it.isNotEmpty() }
        }.firstOrNull()

        /**
         * Built from a profile, which supplies name and image. valvoLor lists the distinct games
         * of all its connected systems; for example, games [a, b, a] give [a, b].
         */
        constructor(scid: String, accounts: List<IdAccount>, profile: Profile) : this(
            accounts,
            scid,
            profile.name,
            profile.profileImage,
            profile.connectedSystems.map { it.game }.distinct()
        )

        /**
         * Rows are the same item when their scids match. Content compares name, image, games and
         * token, so a token change re-binds the row.
         */
        override fun isSameItem(other: Row): Boolean = other is NotBoundProfileRow && scid == other.scid

        override fun isContentSame(other: Row): Boolean {
            if (other !is NotBoundProfileRow) {
                return false
            }
            return name == other.name && image == other.image && valvoLor == other.valvoLor && scidToken == other.scidToken
        }
    }

    /**
     * Switch row for a local account, shared accounts, or both under one scid. scoreDigits is the
     * same for every row of one build.
     */
    internal data class ProfileRow(
        val localAccount: IdAccount?,
        val sharedAccounts: List<IdAccount>,
        val scid: String,
        val name: String?,
        val email: String?,
        val image: ProfileImage,
        val username: String?,
        val progress: List<String>?,
        val score: Int?,
        val scoreDigits: Int
    ) : Row {
        override val layoutId: Int = R.layout.fragment_profile_selector_profile_row_view
        /**
         * Taken only from shared accounts. The click handler reads the local account's token
         * directly instead.
         */
        val scidToken: String? = sharedAccounts.mapNotNull { account ->
            account.scidToken.takeIf { it.isNotEmpty() }
        }.firstOrNull()

        /**
         * Email falls back from the profile to the local account, then to the first shared account
         * that has one. Image falls back to ProfileImage.Empty. Nickname, level (as a one-element
         * list) and score come from the system for this game, and all are null without one.
         */
        constructor(
            scid: String,
            localAccount: IdAccount?,
            sharedAccounts: List<IdAccount>,
            system: IdConnectedSystem?,
            profile: Profile?,
            scoreDigits: Int
        ) : this(
            localAccount,
            sharedAccounts,
            scid,
            profile?.name,
            profile?.email ?: localAccount?.email ?: sharedAccounts.mapNotNull { it.email }.firstOrNull(),
            profile?.profileImage ?: ProfileImage.Empty,
            system?.nickname,
            system?.level?.let { listOf(it.toString()) },
            system?.score?.toInt(),
            scoreDigits
        )

        /**
         * Rows are the same item when their scids match. Content compares only name, image,
         * username, progress and score.
         */
        override fun isSameItem(other: Row): Boolean = other is ProfileRow && scid == other.scid

        override fun isContentSame(other: Row): Boolean {
            if (other !is ProfileRow) {
                return false
            }
            return name == other.name && image == other.image && username == other.username
                    && progress == other.progress && score == other.score
        }
    }
}

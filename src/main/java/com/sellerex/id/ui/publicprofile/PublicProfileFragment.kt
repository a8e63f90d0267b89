/*
 * Shows another user's public profile in a collapsing-header screen. It first draws what the
 * back-stack entry already knows, then asks the profile API for the full profile. It redraws
 * whenever the friends manager, the presence store or a local friend action changes the
 * relationship. Every visible change goes through renderProfile, which stores the Relationship in
 * profileState, swaps the loading and content layouts, rebuilds the relationship button, icon and
 * label, and picks the tabs. Friend actions render an optimistic LocalChangeRelationship first and
 * then bind the server promise to requestHolder. BackStackEntry carries the launch arguments,
 * parcels them and chooses the sizes and surrounding navigation and head fragments.
 */
package com.sellerex.id.ui.publicprofile

import analytics.Analytics
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.backStackEntry
import androidx.savedstate.singletonMap
import androidx.viewpager.widget.FlowPager
import account.linking.UserFactoryRef
import account.linking.UserResponseDataHandler
import com.android.billingclient.api.LandscapeLayoutCheck
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.util.KParcelable
import com.sellerex.id.view.SubPageTabLayout
import kotlinx.coroutines.CompletableDeferred
import dialogs.BackCloseNavigationFragment
import dialogs.ButtonChoice
import dialogs.CloseNavigationFragment
import dialogs.ConfirmDialogFragment
import dialogs.ConfirmationDialog
import dialogs.LandscapeBackFragment
import dialogs.LandscapeCloseNavigationFragment
import dialogs.LightCloseNavigationFragment
import dialogs.CollapsingHeadFragment
import dialogs.LoggedInHeadFragment
import dialogs.NavigationButtonsFragment
import dialogs.NavigationFragment
import dialogs.NicknameHeaderFragment
import dialogs.NoneHeaderFragment
import drawing.PathPainter
import app.friends2.CancelFriendRequestAction
import app.friends2.ProfileActionsDropDown
import app.profile2.ProfileChangeHandler
import app.profile2.ProfileUpdateHandler2
import app.friends2.PublicProfileFriendsFragment
import app.friends2.PublicProfileGamesFragment
import app.friends2.Relationship
import app.friends2.RemoveFriendAction
import app.friends2.SendFriendRequestAction
import app.profile2.FriendsManager
import app.friends2.ProfileLoadedHandler
import app.friends2.ShowErrorHandler
import app.profile2.SocialAccountResultMapper
import app.util2.AppUtils
import app.backdrop.PathIconDrawable
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import app.asset.loadProfileImage
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.textViewCallbacks
import display.Density
import app.id.model.AppId
import app.id.model.IdPresenceStatus
import app.id.model.PublicProfile
import app.ui.util.PromiseHolder
import app.ui.util.SubPageTabData
import app.ui.util.SubPagesAdapter
import app.ui.util.afterLaidOut
import app.ui.util.frameOnScreen
import app.ui.util.marginLayoutParams
import app.ui.util.scaleInDelayed
import java.util.Date
import kotlin.math.abs
import kotlin.math.roundToInt

class PublicProfileFragment : CollapsingHeadFragment(), FriendsManager.FriendsListener {
    /**
     * Holds the promise of the latest friend action. Success does nothing. Failure shows the error
     * through the activity returned by a_2.l and passes profileState?.unwrap() back to
     * renderProfile, so the screen is redrawn after the optimistic state rendered just before the
     * request.
     */
    internal val requestHolder = PromiseHolder<Any>({}, { e: Exception ->
        a_2.l(this@PublicProfileFragment)?.showError(e, null)
        renderProfile(profileState?.unwrap())
    })

    /**
     * The relationship currently on screen. Only renderProfile assigns it. Null means the loading
     * layout is shown. It survives view recreation, so a recreated view can start from it instead
     * of the back-stack entry.
     */
    internal var profileState: Relationship? = null

    /**
     * Set by the pager's page callback each time a page is bound. It is returned to the base class
     * through getScrollView and is null when the page is not a NestedScrollView.
     */
    private var scrollView: NestedScrollView? = null
    /**
     * The first direct RecyclerView child of the current page, or null when the page has none. It
     * is exposed to the base class through getRecyclerView.
     */
    var pageRecyclerView: RecyclerView? = null
    override fun getRecyclerView(): RecyclerView? = pageRecyclerView

    override fun getScrollView(): NestedScrollView? = scrollView

    /**
     * One-shot flag copied from the back-stack entry in onCreate. renderProfile clears it on the
     * first non-null state it draws, so the add-friend or accept prompt opens at most once per
     * fragment instance.
     */
    private var openAddFriendDialog: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing back-stack entry reads as false.
        openAddFriendDialog = (this.backStackEntry as BackStackEntry?)?.openAddFriendDialog == true
    }

    /**
     * Returns null until the view exists.
     */
    override fun getHeaderView(): View? {
        return view?.findViewById(R.id.toolbar_wrapper)
    }

    /**
     * Prefers the account of the rendered state and falls back to the entry's account. This is
     * null when the screen was opened by profileId alone and nothing has loaded yet; the friend
     * actions then do nothing.
     */
    fun getSocialAccount(): IdSocialAccount? {
        return profileState?.account ?: (this.backStackEntry as BackStackEntry?)?.account
    }

    /**
     * Head fragment returned by getHeadClass when a_2.k or a_2.j is true for the activity.
     */
    class IngamePublicProfileHeadFragment : NavigationFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_ingame_public_profile_head, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Assigned before super.onViewCreated, so the list is already set when the base
            // class's onViewCreated runs.
            animatedViews = listOfNotNull(this.view?.findViewById<View>(R.id.ingame_head_separator))
            super.onViewCreated(view, savedInstanceState)
        }

        companion object {
            init {
                setOf(R.id.ingame_head_separator)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_public_profile, container, false)

    /**
     * The last PublicProfileGamesFragment among the child fragments. Reading childFragmentManager
     * throws IllegalStateException when the fragment is not attached, and that case yields null,
     * so callers must tolerate a missing games page.
     */
    private val gamesFragment: PublicProfileGamesFragment?
        get() {
            try {
                return childFragmentManager.fragments
                    .mapNotNull { it as? PublicProfileGamesFragment }
                    .lastOrNull()
            } catch (e: IllegalStateException) {
            }
            return null
        }

    /**
     * Builds an EntryRelationship from the launch arguments only when the entry has both an
     * account and a relationship. Otherwise it returns null, which renderProfile draws as the
     * loading layout.
     */
    private fun stateFromEntry(): Relationship.EntryRelationship? =
        (this.backStackEntry as BackStackEntry?)?.let { entry ->
            entry.account?.let { account ->
                entry.relationship?.let { relationshipStatus ->
                    Relationship.EntryRelationship(
                        account,
                        entry.nickname,
                        entry.image,
                        relationshipStatus,
                        entry.blockIncomingFriendRequests
                    )
                }
            }
        }

    /**
     * The order here matters. The pager and tabs exist before renderProfile runs, so its tab
     * update finds the adapter. The listeners are registered before the profile request starts, so
     * changes that arrive during loading are not missed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first tab list comes from the retained profileState. On a first creation that is
        // null, which gives the games tab only; renderProfile swaps in the friends tab later if
        // needed.
        val adapter = SubPagesAdapter(
            childFragmentManager,
            TabsHelper.tabsFor(profileState),
            { page ->
                scrollView = page as? NestedScrollView
                // Removes the listeners still attached to the previously bound page's list before
                // pageRecyclerView is pointed at the new page's list.
                pageRecyclerView?.clearOnScrollListeners()
                // The page's list is its first direct RecyclerView child
                val firstList = (page as? ViewGroup)?.let { group ->
                    (0 until group.childCount)
                        .mapNotNull { group.getChildAt(it) }
                        .firstOrNull { it is RecyclerView }
                }
                // Only direct children are searched. A RecyclerView nested deeper leaves this
                // null.
                pageRecyclerView = firstList as? RecyclerView
                bindScrollListeners(true)
            }
        )
        view.findViewById<FlowPager>(R.id.tab_pager)?.let { pager ->
            pager.adapter = adapter
        }

        view.findViewById<SubPageTabLayout>(R.id.tabs)?.let { tabLayout ->
            tabLayout.getTitleKey = { tabPosition: Int -> adapter.tabs.getOrNull(tabPosition)?.titleKey }
            tabLayout.setupWithViewPager(view.findViewById<FlowPager>(R.id.tab_pager), true)
        }

        // Runs only when a_2.q(resources) is false. The root is pulled up by profile_margin_top
        // and padded by the same amount. For example, with a 24 px dimension the top margin
        // becomes -24 and the top padding grows by 24, so the content keeps its position while the
        // view's area reaches 24 px higher. abs keeps the margin negative whatever the sign of the
        // resource.
        if (!a_2.q(resources)) {
            val fixedMargin = -abs(resources.getDimensionPixelSize(R.dimen.profile_margin_top))
            view.marginLayoutParams?.topMargin = fixedMargin
            view.setPadding(
                view.paddingLeft,
                view.paddingTop + -fixedMargin,
                view.paddingRight,
                view.paddingBottom
            )
        }

        // When a_2.k is true for the activity, the profile container gets a 20 dp top margin. At a
        // density scale of 2.5 that is 50 px. The params are reassigned to the view so the change
        // takes effect.
        val mainActivity = a_2.l(this)
        if (mainActivity != null && a_2.k(mainActivity)) {
            view.findViewById<View>(R.id.profile_container)?.let { profileContainer ->
                profileContainer.layoutParams = (view.findViewById<View>(R.id.profile_container))
                    ?.marginLayoutParams
                    ?.apply { topMargin = (20 * Density.scale).roundToInt() }
            }
        }

        // Draws the retained state or the entry state right away. A null result shows the spinner
        // until the server answers.
        val services = SupercellId.sharedServices
        renderProfile(profileState ?: stateFromEntry())
        services.friendsManager.addListener(this)
        // Paired with removeListener in onDestroyView.
        services.presenceStore.addListener(accountListener)
        val account = getSocialAccount()
        // The profile is requested in one of two ways. With a known account the request sends its
        // scid, the app account and the app key. Without one it sends the entry's profileId alone.
        val profilePromise = if (account != null) {
            val friendsManager = services.friendsManager
            val api = services.profileApi
            // The post result passes through UserResponseDataHandler and then UserFactoryRef via
            // nested a_2.M calls. a_2.I then attaches a handler built on the friends manager.
            val promise = a_2.M(
                a_2.M(
                    api.post(
                        "profile.get",
                        mapOf(
                            "scid" to account.scid,
                            "appAccount" to account.appAccount?.account,
                            "app" to account.appAccount?.app?.toKey()
                        )
                    ),
                    UserResponseDataHandler(api)
                ),
                UserFactoryRef
            )
            a_2.I(promise, ProfileChangeHandler(friendsManager))
            promise
        } else {
            val friendsManager = services.friendsManager
            val profileId = (this.backStackEntry as BackStackEntry?)?.profileId ?: ""
            val api = services.profileApi
            val promise = a_2.M(
                a_2.M(
                    api.post("profile.get", ("profileId" to profileId).singletonMap()),
                    UserResponseDataHandler(api)
                ),
                UserFactoryRef
            )
            // The profileId path attaches ProfileUpdateHandler2 rather than the
            // ProfileChangeHandler used on the account path.
            a_2.I(promise, ProfileUpdateHandler2(friendsManager))
            promise
        }

        // The loaded profile goes to ProfileLoadedHandler and failures go to ShowErrorHandler,
        // both tied to this fragment through a_2.H.
        a_2.H(profilePromise, this, ProfileLoadedHandler(), ShowErrorHandler(), null)

        // Waits until the profile image is laid out, so the image has its laid-out size when the
        // online indicator is scaled to its width.
        view.findViewById<ShapeableImageView?>(R.id.profile_image)?.afterLaidOut { imageView ->
            view.findViewById<ImageView>(R.id.online_status_indicator)?.let {
                AppUtils.scaleImageToWidth(it, imageView)
            }
        }
    }

    override fun onDestroyView() {
        // Unregisters the presence listener added in onViewCreated before the base class tears the
        // view down.
        SupercellId.sharedServices.presenceStore.removeListener(accountListener)
        super.onDestroyView()
    }

    /**
     * Adds header fades on top of the base animation, and only when a_2.q(resources) is false. A
     * non-immediate SLIDE_IN fades the image container, indicator and text in after 175 ms, each
     * finishing at 350 ms. ENTER, whether immediate or not, scales the image container in after
     * 300 ms and fades the indicator and text in after 600 ms, each finishing at 775 ms. Other
     * animations get only the base behaviour.
     */
    override fun applyEnterAnimation(view: View, animation: CollapsingHeadFragment.EnterAnimation, immediate: Boolean) {
        super.applyEnterAnimation(view, animation, immediate)

        if (!a_2.q(resources)) {
            if (animation == CollapsingHeadFragment.EnterAnimation.SLIDE_IN && !immediate) {
                val animate = listOfNotNull(
                    this.view?.findViewById<FrameLayout>(R.id.profile_image_container),
                    this.view?.findViewById<ImageView>(R.id.online_status_indicator),
                    this.view?.findViewById<TextView>(R.id.online_status_text)
                )

                animate.forEach {
                    it.alpha = 0f
                    it.animate()
                        .alpha(1f)
                        .setStartDelay(175)
                        .setDuration(175)
                        .setInterpolator(Interpolators.EASE_IN_OUT)
                        .start()
                }
            } else if (animation == CollapsingHeadFragment.EnterAnimation.ENTER) {
                val animateBoth = listOfNotNull(
                    this.view?.findViewById<ImageView>(R.id.online_status_indicator),
                    this.view?.findViewById<TextView>(R.id.online_status_text)
                )

                this.view?.findViewById<FrameLayout?>(R.id.profile_image_container)?.let { it ->
                    it.scaleInDelayed(300)
                }

                animateBoth.forEach {
                    it.alpha = 0f
                    it.animate()
                        .alpha(1f)
                        .setStartDelay(600)
                        .setDuration(175)
                        .setInterpolator(Interpolators.EASE_IN_OUT)
                        .start()
                }
            }
        }
    }

    /**
     * When a_2.q(resources) is false and a SLIDE_OUT runs with immediate set, the image container,
     * indicator and text fade from 1 to 0 over 175 ms with no delay. The base animateExit is
     * called afterwards in every case and receives defer unchanged.
     */
    override fun animateExit(
        view: View,
        animation: CollapsingHeadFragment.ExitAnimation,
        immediate: Boolean,
        defer: CompletableDeferred<Boolean>
    ) {
        if (!a_2.q(resources)) {
            if (animation == CollapsingHeadFragment.ExitAnimation.SLIDE_OUT && immediate) {
                val animate = listOfNotNull(
                    this.view?.findViewById<FrameLayout>(R.id.profile_image_container),
                    this.view?.findViewById<ImageView>(R.id.online_status_indicator),
                    this.view?.findViewById<TextView>(R.id.online_status_text)
                )
                animate.forEach {
                    it.alpha = 1f
                    it.animate()
                        .alpha(0f)
                        .setStartDelay(0)
                        .setDuration(175)
                        .setInterpolator(Interpolators.EASE_IN_OUT)
                        .start()
                }
            }
        }

        super.animateExit(view, animation, immediate, defer)
    }

    /**
     * The tab bar shows only when more than one tab applies. That happens only for a Friends
     * relationship that is not a local change.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val tabLayout = view?.findViewById<SubPageTabLayout>(R.id.tabs)
        val tabPages = TabsHelper.tabsFor(profileState)
        tabLayout?.visibility = if (tabPages.size > 1) View.VISIBLE else View.GONE
    }

    /**
     * Offers to accept or reject a received request. Both buttons log the same analytics event,
     * render an optimistic LocalChangeRelationship over the current state, and bind the
     * friends-manager call to requestHolder. Nothing happens without an account or a profileState.
     * Other button choices are ignored.
     */
    private fun showFriendRequestDialog(activity: MainActivity) {
        ConfirmDialogFragment().let { dialog ->
            val args = dialog.arguments ?: Bundle()
            args.putString("titleKey", "account_friend_profile_dialog_pending_received_heading")
            args.putString("textKey", null)
            args.putString("okButtonKey", "account_friend_profile_dialog_pending_received_ok")
            args.putString("cancelButtonKey", "account_friend_profile_dialog_pending_received_cancel")
            args.putStringArrayList("titleStringKey", null)
            args.putStringArrayList("textStringKey", null)
            dialog.arguments = args
            dialog.resultCallback = { _, decision ->
                when (decision) {
                    ButtonChoice.NEGATIVE -> {
                        with(SupercellId.sharedServices) {
                            Analytics.track(tracker, "Public Profile - Friend Request Dialog", "click")
                            getSocialAccount()?.let { account ->
                                profileState?.let {
                                    // Because the state is a LocalChangeRelationship, tabsFor
                                    // returns the games tab only.
                                    renderProfile(Relationship.LocalChangeRelationship(it, IdRelationshipStatus.Strangers))
                                    this@PublicProfileFragment.requestHolder.bindPromise(
                                        friendsManager.rejectRequest(
                                            account
                                        )
                                    )
                                }
                            }
                        }
                    }
                    ButtonChoice.POSITIVE -> {
                        with(SupercellId.sharedServices) {
                            Analytics.track(tracker, "Public Profile - Friend Request Dialog", "click")
                            getSocialAccount()?.let { account ->
                                profileState?.let {
                                    // The Friends status is stamped with the current time. Being a
                                    // local change, it still yields the games tab only until a
                                    // server or listener state replaces it.
                                    renderProfile(Relationship.LocalChangeRelationship(it, IdRelationshipStatus.Acquaintance.Friends(
                                        Date()
                                    )))
                                    this@PublicProfileFragment.requestHolder.bindPromise(
                                        friendsManager.acceptRequest(
                                            account
                                        )
                                    )
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
            activity.showDialog(dialog, "popupDialog")
        }
    }

    /**
     * Reacts only to changes for the displayed account. It copies the unwrapped state with the new
     * relationship and keeps every other field. Any optimistic wrapper is dropped this way. State
     * kinds other than EntryRelationship and ServerRelationship are ignored.
     */
    override fun onRelationshipChanged(account: IdSocialAccount, relationship: IdRelationshipStatus) {
        val currentAccount = getSocialAccount()
        if (currentAccount == account) {
            profileState?.unwrap()?.let { state ->
                val updatedState = when(state) {
                    is Relationship.EntryRelationship -> state.copy(relationship = relationship)
                    is Relationship.ServerRelationship -> state.copy(relationship = relationship)
                    else -> null
                }
                if (updatedState != null)
                    renderProfile(updatedState)
            }
        }
    }

    /**
     * Picks the presence map for the displayed account and treats an empty map as null. The games
     * page always receives it. The online status is redrawn only when the map differs from
     * platformProfiles; for example, an empty map arriving while platformProfiles is already null
     * changes nothing.
     */
    internal val accountListener : (Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>?) -> Unit = { profiles ->
        getSocialAccount()?.let { currentAccount ->
            val profile = profiles?.get(currentAccount)?.takeUnless { it.isEmpty() }
            gamesFragment?.onlineStatuses = profile

            if (platformProfiles != profile) {
                platformProfiles = profile
                // Falls back to the entry state when nothing has been rendered, so presence can
                // still show before the profile loads.
                val profileState = profileState ?: stateFromEntry()
                updateOnlineStatus(profileState)
            }
        }
    }

    /**
     * A server profile for the displayed account replaces whatever is shown, including an
     * optimistic local change.
     */
    override fun onProfileChanged(profile: PublicProfile) {
        val currentAccount = getSocialAccount()
        if (currentAccount == profile.account)
            renderProfile(Relationship.ServerRelationship(profile))
    }

    /**
     * isOnline is true when any app in platformProfiles reports online. The indicator is shown for
     * Friends only, enabled when online. The text is shown only for Friends who are online. For
     * example, a friend with every app offline gets a disabled indicator and no text, and an
     * online stranger gets neither.
     */
    private fun updateOnlineStatus(state: Relationship?) {
        val isOnline = platformProfiles?.any { it.value.isOnline } == true
        view?.findViewById<ImageView>(R.id.online_status_indicator)?.isEnabled = isOnline
        view?.findViewById<ImageView>(R.id.online_status_indicator)?.visibility =
            if (state?.relationship is IdRelationshipStatus.Acquaintance.Friends) View.VISIBLE else View.GONE
        view?.findViewById<TextView>(R.id.online_status_text)?.visibility =
            if ((state?.relationship is IdRelationshipStatus.Acquaintance.Friends) && isOnline) View.VISIBLE else View.GONE
    }

    /**
     * The last non-empty presence map for the displayed account, or null. accountListener compares
     * against it to skip redundant redraws.
     */
    internal var platformProfiles: Map<AppId, IdPresenceStatus>? = null

    /**
     * Does nothing while the view is null, and profileState is not updated either. The old tab
     * list is computed before profileState is overwritten, so the comparison near the end can tell
     * whether the tabs changed.
     */
    internal fun renderProfile(b: Relationship?) {
        if (view != null) {
            val oldTabPages = TabsHelper.tabsFor(profileState)
            profileState = b

            when (b) {
                // A null state hides every profile section and shows the progress bar. The other
                // branch does the reverse.
                null -> {
                    view?.findViewById<View>(R.id.tab_container)?.visibility = View.GONE
                    view?.findViewById<View>(R.id.profile_container_shadow)?.visibility = View.GONE
                    view?.findViewById<View>(R.id.profile_container_background)?.visibility = View.GONE
                    view?.findViewById<View>(R.id.profile_container)?.visibility = View.GONE
                    view?.findViewById<View>(R.id.public_profile_content)?.visibility = View.GONE
                    view?.findViewById<FrameLayout>(R.id.public_profile_progress_bar)?.visibility = View.VISIBLE
                }
                else -> {
                    view?.findViewById<View>(R.id.tab_container)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.profile_container_shadow)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.profile_container_background)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.profile_container)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.public_profile_content)?.visibility = View.VISIBLE
                    view?.findViewById<FrameLayout>(R.id.public_profile_progress_bar)?.visibility = View.GONE
                }
            }

            // isUnknown means the account has a scid but the state has no name. The name line then
            // shows displayName in gray40, and the tag shows the not-updated text key. A null
            // state has no scid, so isUnknown is false, and the name line is cleared and set to
            // black.
            val scidNull = b?.account?.scid == null
            val isUnknown = !scidNull && b?.name == null

            view?.findViewById<TextView?>(R.id.profile_name)?.let {
                if (isUnknown) {
                    it.text = b?.displayName
                    it.setTextColor(it.context.getColor(R.color.gray40))
                } else {
                    it.text = b?.name
                    it.setTextColor(it.context.getColor(R.color.black))
                }
            }

            view?.findViewById<TextView?>(R.id.profile_tag)?.let {
                if (isUnknown) {
                    it.setTextKey("account_friend_not_updated", null)
                } else {
                    textViewCallbacks.remove(it)
                    it.text = b?.displayName
                }
            }

            view?.findViewById<ShapeableImageView>(R.id.profile_image)?.loadProfileImage(b?.image)

            updateOnlineStatus(b)

            // The image, name and tag all open the same actions drop-down, anchored at the tag's
            // on-screen frame. The listeners are replaced on every render, so they capture the
            // latest state.
            view?.findViewById<TextView?>(R.id.profile_tag)?.let { profileTag ->
                listOfNotNull(
                    view?.findViewById<ShapeableImageView?>(R.id.profile_image),
                    view?.findViewById<TextView?>(R.id.profile_name),
                    view?.findViewById<TextView?>(R.id.profile_tag)
                ).forEach {
                    it.setOnClickListener {
                        val profileId = b?.account?.scid
                        // && binds tighter than ||. The menu opens when the state exists and
                        // either it has a scid together with a name or an image, or it has a QR
                        // code URL, or it has a universal link. A scid with no name, an empty
                        // image and no URL or link opens nothing.
                        if (b != null &&
                            (profileId != null &&
                            (b.name != null || b.image is ProfileImage.Image) ||
                            b.qrCodeUrl != null ||
                            b.universalLink != null))
                        {
                            a_2.l(this@PublicProfileFragment)?.let { activity ->
                                val name = b.name
                                // Only a ProfileImage.Image carries a URL. Any other image passes
                                // null.
                                val imageUrl = (b.image as? ProfileImage.Image)?.url
                                val qrCodeUrl = b.qrCodeUrl
                                val universalLink = b.universalLink
                                Analytics.track(SupercellId.sharedServices.tracker, "Public Profile", "click")
                                val r = profileTag.frameOnScreen
                                val dialog = ProfileActionsDropDown()
                                val args = dialog.arguments ?: Bundle()
                                args.putParcelable("rect", r)
                                args.putParcelable("account", b.account)
                                args.putString("name", name)
                                args.putString("imageUrl", imageUrl)
                                args.putString("qrCodeUrl", qrCodeUrl)
                                args.putString("universalLink", universalLink)
                                dialog.arguments = args
                                activity.showDialog(dialog, "popupDialog")
                            } }
                    }
                }
            }

            // The action depends on the relationship shown at render time. Strangers sends a
            // request at once with no confirmation. Friends asks before removing. RequestSent asks
            // before cancelling. RequestReceived opens the accept or reject dialog. Null does
            // nothing.
            view?.findViewById<FrameLayout?>(R.id.profile_status_button)?.apply {
                setOnClickListener {
                    when (b?.relationship) {
                        is IdRelationshipStatus.Strangers -> {
                            val services = SupercellId.sharedServices
                            Analytics.track(services.tracker, "Public Profile", "click")
                            sendFriendRequest(this@PublicProfileFragment)
                        }
                        is IdRelationshipStatus.Acquaintance.Friends -> {
                            val services = SupercellId.sharedServices
                            Analytics.track(services.tracker, "Public Profile", "click")
                            a_2.l(this@PublicProfileFragment)?.let { activity ->
                                ConfirmationDialog.Builder(
                                    "account_friend_profile_dialog_remove_heading",
                                    "account_friend_profile_dialog_remove_ok",
                                    "account_friend_profile_dialog_remove_cancel")
                                    .build()
                                    .apply { onOkClick = RemoveFriendAction(this@PublicProfileFragment) }
                                    .also { activity.showDialog(it, "popupDialog") }
                            }
                        }
                        is IdRelationshipStatus.Acquaintance.RequestSent -> {
                            val services = SupercellId.sharedServices
                            Analytics.track(services.tracker, "Public Profile", "click")
                            a_2.l(this@PublicProfileFragment)?.let { activity ->
                                ConfirmationDialog.Builder(
                                    "account_friend_profile_dialog_pending_sent_heading",
                                    "account_friend_profile_dialog_pending_sent_ok",
                                    "account_friend_profile_dialog_pending_sent_cancel")
                                    .build()
                                    .apply { onOkClick = CancelFriendRequestAction(this@PublicProfileFragment) }
                                    .also { activity.showDialog(it, "popupDialog") }

                            }
                        }
                        is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                            val services = SupercellId.sharedServices
                            Analytics.track(services.tracker, "Public Profile", "click")
                            a_2.l(this@PublicProfileFragment)?.let { activity ->
                                this@PublicProfileFragment.showFriendRequestDialog(activity)
                            }
                        }
                        null -> {}
                    }
                }
            }

            // Draws an 18 dp square icon for the relationship, which is 54 px at a density scale
            // of 3. Three statuses use a 2 dp white stroke, and RequestReceived uses a white fill.
            // The backgrounds differ only for RequestReceived. A null relationship leaves the
            // previous icon and background in place.
            view?.findViewById<ImageView?>(R.id.profile_status_indicator)?.apply {
                b?.relationship?.let { status ->
                    val dp18 = 18 * Density.scale

                    val background = when (status) {
                        is IdRelationshipStatus.Strangers -> {
                            val path = Path().apply {
                                a_2.c(this, 4, 9)
                                a_2.t(this, 10, 0)
                                a_2.c(this, 9, 4)
                                a_2.t(this, 0, 10)
                                a_2.C(this)
                            }
                            val strokePaint = Paint().apply {
                                isAntiAlias = true
                                style = Paint.Style.STROKE
                                strokeWidth = 2 * Density.scale
                            }
                            PathIconDrawable(
                                "IconFriendStatusAdd", dp18, dp18, *arrayOf(PathPainter.withColor(
                                    context,
                                    R.color.white,
                                    strokePaint,
                                    path,
                                    strokePaint
                                ))
                            )
                        }

                        is IdRelationshipStatus.Acquaintance.RequestSent -> {
                            val path = Path().apply {
                                a_2.c(this, 4, 9)
                                a_2.t(this, 10, 0)
                                a_2.c(this, 10, 5)
                                a_2.t(this, 4, 4)
                                a_2.t(this, -4, 4)
                                a_2.C(this)
                            }
                            val strokePaint = Paint().apply {
                                isAntiAlias = true
                                style = Paint.Style.STROKE
                                strokeWidth = 2 * Density.scale
                            }
                            PathIconDrawable("IconFriendStatusPending", dp18, dp18, *arrayOf(PathPainter.withColor(context, R.color.white, strokePaint, path, strokePaint)))
                        }
                        is IdRelationshipStatus.Acquaintance.Friends -> {
                            val path = Path().apply {
                                a_2.c(this, 5, 8.6282f)
                                a_2.t(this, 2.8957f, 2.3718f)
                                a_2.t(this, 6.1043f, -5)
                                a_2.C(this)
                            }
                            val strokePaint = Paint().apply {
                                isAntiAlias = true
                                style = Paint.Style.STROKE
                                strokeWidth = 2 * Density.scale
                            }
                            PathIconDrawable("IconFriendStatus", dp18, dp18, *arrayOf(PathPainter.withColor(context, R.color.white, strokePaint, path, strokePaint)))
                        }
                        is IdRelationshipStatus.Acquaintance.RequestReceived -> {
                            val path = Path().apply {
                                a_2.c(this, 8.1f, 14)
                                a_2.m(this, 1.8f)
                                a_2.t(this, 0, -2)
                                a_2.m(this, -1.8f)
                                close()
                                a_2.c(this, 8.15f, 10.8f)
                                a_2.t(this, -0.25f, -6.8f)
                                a_2.m(this, 2.2f)
                                a_2.t(this, -0.25f, 6.8f)
                                close()
                                a_2.C(this)
                            }
                            val fillPaint = Paint().apply {
                                isAntiAlias = true
                                style = Paint.Style.FILL
                            }
                            PathIconDrawable("IconFriendStatusReceived", dp18, dp18, *arrayOf(PathPainter.withColor(context, R.color.white, fillPaint, path, fillPaint)))
                        }
                    }

                    setImageDrawable(background)

                    setBackground(
                        context.getDrawable(
                            if (status is IdRelationshipStatus.Acquaintance.RequestReceived)
                                R.drawable.friend_status_received_indicator_background
                            else
                                R.drawable.friend_status_indicator_background
                        )
                    )
                }
            }

            // The status label and button are dimmed to 40% only when the user is a stranger who
            // blocks incoming requests.
            if (b?.relationship is IdRelationshipStatus.Strangers && b?.isBlockingIncomingRequests == true) {
                view?.findViewById<TextView?>(R.id.profile_status_text)?.alpha = 0.4f
                view?.findViewById<FrameLayout?>(R.id.profile_status_button)?.alpha = 0.4f
            } else {
                view?.findViewById<TextView?>(R.id.profile_status_text)?.alpha = 1f
                view?.findViewById<FrameLayout?>(R.id.profile_status_button)?.alpha = 1f
            }

            // The coloured face image shows for Friends, the grayscale one for any other status,
            // and nothing for a null relationship.
            view?.findViewById<ImageView?>(R.id.profile_status_image)?.let { imageView ->
                when (b?.relationship) {
                    is IdRelationshipStatus.Acquaintance.Friends ->
                        imageView.setImageKey("friend_face_icon.png", true)
                    null -> imageView.setImageDrawable(null)
                    else -> imageView.setImageKey("friend_face_icon_grayscale.png", true)
                }
            }

            view?.findViewById<TextView?>(R.id.profile_status_text)?.let { textView ->
                when (b?.relationship) {
                    is IdRelationshipStatus.Strangers ->
                        textView.setTextKey("account_friend_profile_status_add", null)
                    is IdRelationshipStatus.Acquaintance.RequestSent ->
                        textView.setTextKey("account_friend_profile_status_pending_invite_sent", null)
                    is IdRelationshipStatus.Acquaintance.Friends ->
                        textView.setTextKey("account_friend_profile_status_friend", null)
                    is IdRelationshipStatus.Acquaintance.RequestReceived ->
                        textView.setTextKey("account_friend_profile_status_pending_invite_received", null)
                    null ->
                        textView.text = null
                }
            }

            // The tabs are rebuilt only when the set changes. The tab bar's visibility is updated,
            // the adapter's tabs are replaced and the pager returns to the first page. For
            // example, going from a server Friends state to a local Strangers change turns [games,
            // friends] into [games], hides the tab bar and selects page 0.
            val newTabPages = TabsHelper.tabsFor(b)
            if (oldTabPages != newTabPages) {
                view?.findViewById<SubPageTabLayout>(R.id.tabs)?.visibility = if (newTabPages.size > 1) View.VISIBLE else View.GONE
                view?.findViewById<FlowPager>(R.id.tab_pager)?.let { pager ->
                    (pager.adapter as? SubPagesAdapter)?.let { adapter ->
                        adapter.tabs = newTabPages
                        adapter.notifyDataSetChanged()
                    }
                    pager.currentItem = 0
                }
            }

            // The games page receives each new state, including null.
            gamesFragment?.setConnectedSystems(b)

            // Runs on the first non-null state, which can be the entry-built state drawn before
            // the server answers. A stranger gets a send-request confirmation titled with name,
            // else displayName, else an empty string. A received request gets the accept or reject
            // dialog. Any other status only clears the flag.
            if (openAddFriendDialog && b != null) {
                openAddFriendDialog = false
                if (b.relationship == IdRelationshipStatus.Strangers) {
                    a_2.l(this)?.let { activity ->
                        ConfirmationDialog.Builder(
                            "account_friend_profile_dialog_send_request_heading",
                            "account_friend_profile_dialog_send_request_ok",
                            "account_friend_profile_dialog_send_request_cancel"
                        ).apply {
                            titleStringPair = "name" to (b.name ?: b.displayName ?: "")
                            build().apply {
                                onOkClick = SendFriendRequestAction(this@PublicProfileFragment)
                            }.also {
                                activity.showDialog(it, "popupDialog")
                            }
                        }
                    }
                } else if (b.relationship is IdRelationshipStatus.Acquaintance.RequestReceived) {
                    a_2.l(this)?.let { activity ->
                        showFriendRequestDialog(activity)
                    }
                }
            }
            // Completes the deferred with the first account rendered. Later calls to complete
            // return false and leave that value unchanged.
            b?.account?.let { accountTracker.complete(it) }
        }
    }

    /**
     * Completed by renderProfile and exposed as loadedAccount, so callers can await the displayed
     * account.
     */
    private val accountTracker = CompletableDeferred<IdSocialAccount>()

    val loadedAccount = accountTracker

    /**
     * Launch arguments for the screen, and the layout decisions the back stack asks this screen
     * for. Either profileId or account identifies the user. When nickname, image and relationship
     * are present as well, the screen can draw before loading.
     */
    class BackStackEntry(
        val profileId: String?,
        val account: IdSocialAccount?,
        val nickname: String?,
        val image: ProfileImage,
        val relationship: IdRelationshipStatus?,
        val blockIncomingFriendRequests: Boolean,
        val sourceUrl: String?,
        val openAddFriendDialog: Boolean
    ) : BackStack.Entry(),
        KParcelable
    {
        // Older call shape, with openAddFriendDialog defaulting to false.
        constructor(profileId: String?,
                    account: IdSocialAccount?,
                    nickname: String?,
                    image: ProfileImage,
                    relationship: IdRelationshipStatus?,
                    blockIncomingFriendRequests: Boolean,
                    sourceUrl: String?) : this(profileId, account, nickname, image, relationship, blockIncomingFriendRequests, sourceUrl, false)

        override val isModal = true

        override val fragmentClass: Class<out CollapsingHeadFragment> = PublicProfileFragment::class.java

        // When a_2.j is true, the width comes from the in-game friend-requests calculation.
        // Otherwise it is copied from the nearest earlier entry of the listed kinds, or is 0 when
        // there is none.
        override fun computeWidth(mainActivity: MainActivity,
                                  width: Int,
                                  maxHeadWidth: Int,
                                  headWidth: Int): Int =
            if (a_2.j(mainActivity)) IngameFriendRequestsFragment.BackStackEntry.computeIngameWidth(width, maxHeadWidth, headWidth) else findPreviousEntry(mainActivity)?.computeWidth(mainActivity, width, maxHeadWidth, headWidth) ?: 0

        // hasBackstack is true whenever this entry is not the last one, and also when the list is
        // empty. The first matching rule wins: a_2.q plus hasBackstack, then a_2.q alone, then
        // a_2.k or a_2.j plus hasBackstack, then those alone, then hasBackstack alone. If none
        // match, CloseNavigationFragment is used.
        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> {
            val hasBackstack = mainActivity.backStackEntries.lastOrNull() != this
            return when {
                a_2.q(mainActivity.resources) && hasBackstack -> LandscapeBackFragment::class.java
                a_2.q(mainActivity.resources) -> LandscapeCloseNavigationFragment::class.java
                (a_2.k(mainActivity) || a_2.j(mainActivity)) && hasBackstack -> BackCloseNavigationFragment::class.java
                (a_2.k(mainActivity) || a_2.j(mainActivity)) -> LightCloseNavigationFragment::class.java
                hasBackstack -> NavigationButtonsFragment::class.java
                else -> CloseNavigationFragment::class.java
            }
        }

        // Zero when a_2.j is true. Otherwise it follows the nearest earlier entry of the listed
        // kinds, or is 0 when there is none.
        override fun getHeadOffset(mainActivity: MainActivity,
                                   width: Int,
                                   maxHeadWidth: Int,
                                   headWidth: Int): Int =
            if (!a_2.j(mainActivity)) findPreviousEntry(mainActivity)?.getHeadOffset(mainActivity, width, maxHeadWidth, headWidth) ?: 0 else 0

        // When a_2.k is true, the offset follows the earlier entry. Otherwise an a_2.j layout gets
        // an offset by width. At a density scale of 2 the threshold is 1200 px, so a width of 1400
        // gives 140 and a width of 1000 gives 0. All other layouts get 0.
        override fun getBodyOffset(mainActivity: MainActivity,
                                   width: Int,
                                   maxHeadWidth: Int,
                                   headWidth: Int): Int =
            if (a_2.k(mainActivity))
                findPreviousEntry(mainActivity)?.getBodyOffset(mainActivity, width, maxHeadWidth, headWidth) ?: 0
            else
                if (a_2.j(mainActivity)) {
                    // Ingame layouts wider than 600dp get a tenth of the width as offset
                    if (width >= (600 * Density.scale).roundToInt()) (width * 0.1f).roundToInt() else 0
                } else 0

        // True only when LandscapeLayoutCheck.c, a_2.k and a_2.j are all false for the activity.
        override fun isVisibleOnBack(activity: MainActivity): Boolean = !LandscapeLayoutCheck.c(activity, "mainActivity", "mainActivity.resources") && !a_2.k(activity) && !a_2.j(activity)

        // The tag is the base tag, then the profileId, then the scid or, when that is missing, the
        // app account key. A null part prints as the text null, so two profiles opened the same
        // way get the same tag.
        override fun getBodyTag(): String = "${super.getBodyTag()}/$profileId-${account?.scid ?: account?.appAccount?.toKey()}"

        // The result is maxHeadHeight plus 68 dp when a_2.k or a_2.j is true, 80 dp when a_2.r is
        // true, and 150 dp otherwise. At a density scale of 2 with maxHeadHeight 100, the default
        // case gives 300 + 100 = 400.
        override fun computeHeight(mainActivity: MainActivity,
                                   width: Int,
                                   maxHeadHeight: Int,
                                   headHeight: Int): Int =
            (if (a_2.k(mainActivity) || a_2.j(mainActivity)) {
                (68 * Density.scale).roundToInt()
            } else if (a_2.r(mainActivity.resources)) {
                (80 * Density.scale).roundToInt()
            } else {
                (150 * Density.scale).roundToInt()
            }) + maxHeadHeight

        // When LandscapeLayoutCheck.c is true, the head class comes from the earlier entry, or
        // NoneHeaderFragment when there is none. Next comes the in-game head for a_2.k or a_2.j,
        // then LoggedInHeadFragment on small screens, and NicknameHeaderFragment otherwise.
        override fun getHeadClass(activity: MainActivity): Class<out CollapsingHeadFragment> {
            return if (LandscapeLayoutCheck.c(activity, "mainActivity", "mainActivity.resources")) {
                findPreviousEntry(activity)?.getHeadClass(activity) ?: NoneHeaderFragment::class.java
            } else if (a_2.k(activity) || a_2.j(activity)) {
                IngamePublicProfileHeadFragment::class.java
            } else if (activity.resources.getBoolean(R.bool.isSmallScreen)) {
                LoggedInHeadFragment::class.java
            } else {
                NicknameHeaderFragment::class.java
            }
        }

        override fun describeContents(): Int = 0

        // The write order must match createFromParcel field for field. Both booleans are written
        // as 1 or 0. A new field has to go in the same position in both methods.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(profileId)
            AppUtils.writeAccount(dest, account)
            dest.writeString(nickname)
            dest.writeParcelable(image, flags)
            dest.writeParcelable(relationship, flags)
            dest.writeInt(if (blockIncomingFriendRequests) 1 else 0)
            dest.writeString(sourceUrl)
            dest.writeInt(if (openAddFriendDialog) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                // A missing image becomes ProfileImage.Empty, because image is non-null. Any
                // non-zero int reads as true.
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    return BackStackEntry(
                        source.readString(),
                        AppUtils.readAccount(source),
                        source.readString(),
                        source.readParcelable<ProfileImage>(ProfileImage::class.java.classLoader) ?: ProfileImage.Empty,
                        source.readParcelable<IdRelationshipStatus>(IdRelationshipStatus::class.java.classLoader),
                        source.readInt() != 0,
                        source.readString(),
                        source.readInt() != 0)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

            /**
             * The last entry in the stack of any of the five listed kinds. Width, head offset,
             * body offset and head class follow that entry's values.
             */
            fun findPreviousEntry(activity: MainActivity) = activity.backStackEntries.findLast {
                it is ProfileFragment.BackStackEntry ||
                        it is InviteFriendsFragment.BackStackEntry ||
                        it is IngameAddFriendsFragment.BackStackEntry ||
                        it is IngameFriendRequestsFragment.BackStackEntry ||
                        it is IngameInviteToPlayFragment.BackStackEntry
            }
        }

        // This screen is never treated as a sheet.
        override fun isSheet(mainActivity: MainActivity): Boolean = false

        override fun toString() = (
                "BackStackEntry(profileId=" + profileId + ", " +
                        "account=" + account + ", " +
                        "nickname=" + nickname + ", " +
                        "image=" + image + ", " +
                        "relationship=" + relationship + ", " +
                        "blockIncomingFriendRequests=" + blockIncomingFriendRequests + ", " +
                        "sourceUrl=" + sourceUrl + ", " +
                        "openAddFriendDialog=" + openAddFriendDialog + ")"
                )

        // Uses the 31-multiplier over the same eight fields that equals compares. A null field
        // hashes to 0 through Kotlin's Any?.hashCode(). Any new field must be added here and in
        // equals together.
        override fun hashCode(): Int {
            var result = 0
            result = 31 * result + profileId.hashCode()
            result = 31 * result + account.hashCode()
            result = 31 * result + nickname.hashCode()
            result = 31 * result + image.hashCode()
            result = 31 * result + relationship.hashCode()
            result = 31 * result + (if (blockIncomingFriendRequests) 1 else 0)
            result = 31 * result + sourceUrl.hashCode()
            result = 31 * result + (if (openAddFriendDialog) 1 else 0)
            return result
        }
        // Two entries are equal when all eight fields are equal, so a rebuilt entry with the same
        // arguments matches the existing one.
        override fun equals(other: Any?): Boolean {
            return if (this === other)
                true
            else
                other is BackStackEntry &&
                        profileId == other.profileId &&
                        account == other.account &&
                        nickname == other.nickname &&
                        image == other.image &&
                        relationship == other.relationship &&
                        blockIncomingFriendRequests == other.blockIncomingFriendRequests &&
                        sourceUrl == other.sourceUrl &&
                        openAddFriendDialog == other.openAddFriendDialog
        }
    }

    /**
     * The games tab is always present. The friends tab is added only for a Friends relationship
     * that is not a LocalChangeRelationship, so an optimistic accept does not show it until a
     * confirmed state arrives.
     */
    internal object TabsHelper {
        /**
         * Both tab descriptors are created once, so every tabsFor call returns lists of the same
         * instances. renderProfile's list comparison therefore sees equal lists whenever the tab
         * set is unchanged.
         */
        private val gamesTabKey = SubPageTabData("account_friend_profile_games_tab", PublicProfileGamesFragment::class.java)
        private val friendsTabKey = SubPageTabData("account_friend_profile_friends_tab", PublicProfileFriendsFragment::class.java)
        fun tabsFor(relationship: Relationship?): List<SubPageTabData> =
            if (relationship?.relationship is IdRelationshipStatus.Acquaintance.Friends && relationship !is Relationship.LocalChangeRelationship) {
                listOf(gamesTabKey, friendsTabKey)
            } else {
                listOf(gamesTabKey)
            }
    }

    companion object {
        /**
         * Renders an optimistic RequestSent stamped with the current time. It then sends a request
         * for the one displayed account, passing the entry's sourceUrl. The result is mapped by
         * SocialAccountResultMapper and bound to requestHolder, so a failure redraws the screen.
         * Nothing happens without an account or a rendered profileState.
         */
        fun sendFriendRequest(fragment: PublicProfileFragment) {
            fragment.getSocialAccount()?.let { account ->
                fragment.profileState?.let {
                    fragment.renderProfile(Relationship.LocalChangeRelationship(it, IdRelationshipStatus.Acquaintance.RequestSent(Date())))
                    fragment.requestHolder.bindPromise(
                        a_2.M(
                            SupercellId.sharedServices.friendsManager
                                .createRequests(
                                    listOf(
                                        account
                                    ),
                                    (fragment.backStackEntry as BackStackEntry?)?.sourceUrl
                                ), SocialAccountResultMapper(
                                account
                            )
                        )
                    )
                }
            }
        }
    }
}

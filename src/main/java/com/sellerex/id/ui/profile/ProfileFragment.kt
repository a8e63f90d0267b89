/*
 * Shows the user's profile screen: a header with avatar, name and online status, buttons that open
 * settings, messages, avatar editing and friend invites, and a two-page tab pager built from TABS.
 * Listeners registered with the shared services in onAttach, and removed in onDetach, refresh the
 * views when profile, friends, client state or shop data change. onActivityCreated wires the
 * clicks and the pager, then runs the data listeners once with the current values. onStart links
 * the pager to the head fragment and onStop unlinks it, while the selected page is kept in
 * selectedTab and saved to and restored from the instance state bundle. The nested BackStackEntry
 * tells the main activity which head and navigation fragments go with this screen and how the head
 * is sized and offset.
 */
package com.sellerex.id.ui.profile

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.savedstate.countPasses
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.RtlViewPager
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.LandscapeLayoutCheck
import com.google.android.play.core.assetpacks.TabHelpers
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profileimageeditor.ProfileImageEditorFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import app.ui.util.Either
import app.ui.util.TabData
import app.ui.util.TabPagerAdapter
import app.ui.util.ViewExtensions
import app.valvolor.ValvoLorFragment
import app.valvolor.FriendsFragment
import dialogs.CloseNavigationFragment
import dialogs.CollapsingHeadFragment
import dialogs.HeadFragment
import dialogs.LandscapeCloseNavigationFragment
import dialogs.NavigationFragment
import display.Density
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import app.id.model.Friends
import app.sound.SoundPlayer
import app.profile2.ProfileState
import app.profile2.ShopData
import app.util2.AppUtils
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred

class ProfileFragment : CollapsingHeadFragment() {

    companion object {
        /**
         * Order matters: index 0 is the friends page and index 1 the games page.
         * TabPageChangeListener shows the add-friends button only at position 0, and the same list
         * is handed to TabPagerAdapter and to every TabHelpers call, so tabs and pages line up by
         * index.
         */
        val TABS = AppUtils.asListOrEmpty(
            TabData("account_friends_tab", "tab_icon_face_blue.png", "tab_icon_face_red.png", "tab_icon_face_disabled.png", "tab_icon_face_disabled.png", FriendsFragment::class.java),
            TabData("account_games_tab", "tab_icon_star.png", "tab_icon_sword.png", "tab_icon_star_disabled.png", "tab_icon_sword_disabled.png", ValvoLorFragment::class.java))
    }

    /**
     * Written only by TabPageChangeListener.onPageSelected and saved under "selectedTab"; if no
     * page change has fired, 0 is saved.
     */
    private var selectedTab = 0

    /**
     * The listeners are kept as fields so the very instances passed to addListener in onAttach can
     * be passed to removeListener in onDetach.
     */
    private val profileStateListener = ProfileStateObserver()
    private val profileDataListener = ProfileDataObserver()
    private val friendsListener = FriendsChangeObserver()
    private val gamesCountListener = GamesCountObserver()

    private inner class ProfileStateObserver : (ProfileState?) -> Unit {
        override fun invoke(profileState: ProfileState?) {
            val profile = profileState?.profile
            // True only for a non-null, non-empty profile; a null state or an empty profile hides
            // the content and shows the progress bar instead.
            if (profile?.isEmpty() == false) {
                updateProfileFragmentVisibility(View.VISIBLE, View.GONE)
            } else {
                updateProfileFragmentVisibility(View.GONE, View.VISIBLE)
            }

            // A null profile counts as not forced offline, so the indicator stays enabled, while
            // the next line hides the status text unless a profile exists and is not forced
            // offline.
            view?.findViewById<ImageView>(R.id.online_status_indicator)?.isEnabled = !(profile?.forcedOfflineStatus ?: false)
            view?.findViewById<TextView>(R.id.online_status_text)?.visibility = if (profile != null && !profile.forcedOfflineStatus) View.VISIBLE else View.GONE
            view?.findViewById<MyAvatarView>(R.id.profile_image)?.let {
                MyAvatarView.bindImage(it, profile?.profileImage)
            }
            view?.findViewById<WidthAdjustingMultilineTextView>(R.id.profile_name)?.let {
                // Falls back to the shared services' profile name when there is no profile or its
                // name is null.
                it.text = profile?.name ?: SupercellId.sharedServices.getProfileName()
            }

            // The add-friends badge also reads the profile, so a profile change refreshes it too.
            updateAddFriendsBadge()
        }
    }

    /**
     * Takes two View visibility constants, one for the content and one for the progress bar;
     * before the view exists both lookups yield null and nothing changes.
     */
    private fun updateProfileFragmentVisibility(content: Int, progressBar: Int) {
        view?.findViewById<View>(R.id.profile_content)?.let {
            it.visibility = content
        }

        view?.findViewById<FrameLayout>(R.id.profile_progress_bar)?.let {
            it.visibility = progressBar
        }
    }

    private inner class ProfileDataObserver : (Either<Friends, NormalizedError>?) -> Unit {
        /**
         * The delivered value is ignored: both helpers read fresh values from the shared services,
         * because received invites feed the messages count and friends feed the badge.
         */
        override fun invoke(lazy: Either<Friends, NormalizedError>?) {
            updateMessagesIndicator()
            updateAddFriendsBadge()
        }
    }

    private inner class FriendsChangeObserver : (Any?) -> Unit {
        override fun invoke(p1: Any?) {
            // A client state change can alter the unlinked in-game friend count, so only the badge
            // is refreshed.
            updateAddFriendsBadge()
        }
    }

    private inner class GamesCountObserver : (ShopData?) -> Unit {
        override fun invoke(lazy: ShopData?) {
            view?.findViewById<View>(R.id.tabMyGames)?.let { v ->
                v.findViewById<TextView>(R.id.tab_indicator)?.let { tvIndicator ->
                    val gamesCount = if (lazy != null) lazy.countPasses() else 0

                    if (gamesCount > 0) {
                        tvIndicator.visibility = View.VISIBLE

                        tvIndicator.text = run {
                            // Capped so the badge stays short: a count of 150 shows "99+", a count
                            // of 42 shows "42".
                            if (gamesCount > 99) {
                                "99+"
                            } else {
                                "$gamesCount"
                            }
                        }
                    } else {
                        tvIndicator.visibility = View.GONE
                    }
                }
            }

            // Shop data also carries received donations, which add to the messages count.
            updateMessagesIndicator()
        }
    }

    private fun updateMessagesIndicator() {
        // Reads the left side of each Either; a null or non-left value at any step counts as 0.
        // With 2 received invites and 3 donations the indicator shows "5"; a total of 0 hides it.
        val numReceivedInvites = SupercellId.sharedServices.getFriends().value?.leftValue()?.receivedInvites?.size ?: 0
        val numOfferInvites = SupercellId.sharedServices.getShop().value?.shopItems?.leftValue()?.donationsReceived?.size ?: 0
        val numTotalInbox = numReceivedInvites + numOfferInvites
        view?.findViewById<TextView>(R.id.profile_messages_indicator)?.let {
            it.visibility = if (numTotalInbox <= 0) View.GONE else View.VISIBLE
            it.text = numTotalInbox.toString()
        }
    }

    private fun updateAddFriendsBadge() {
        val profile = SupercellId.sharedServices.getProfile().value
        val isAdded = isAdded
        // Does nothing until a profile value exists and the fragment is added, so the badge keeps
        // its last state meanwhile.
        if (profile != null && isAdded) {
            val unlinkedIngameFriendsCount = SupercellId.sharedServices.countUnlinkedIngameFriends()

            view?.findViewById<ImageView>(R.id.addFriendsButtonPlusSign)?.let {
                // The plus sign and the count badge are exclusive: a count of 3 hides the plus and
                // shows "3", a count of 0 shows only the plus.
                it.visibility = if (unlinkedIngameFriendsCount > 0) View.GONE else View.VISIBLE
            }

            view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.let {
                it.visibility = if (unlinkedIngameFriendsCount > 0) View.VISIBLE else View.GONE
            }

            view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.let { button ->
                button.text = unlinkedIngameFriendsCount.toString()
            }
        }
    }

    override fun applyEnterAnimation(fragmentView: View, finalEnterAnimation: EnterAnimation, isHistoryEntry: Boolean) {
        super.applyEnterAnimation(fragmentView, finalEnterAnimation, isHistoryEntry)

        // The extra animation runs only when a_2.q(resources) is false. FADE_IN fades avatar and
        // status together after 175 ms; ZOOM_IN scales the avatar at 175 ms and fades the status
        // at 475 ms; ZOOM_OUT uses 300 ms and 600 ms. Any other animation leaves these views as
        // they are.
        if (!a_2.q(resources)) {
            when (finalEnterAnimation) {
                EnterAnimation.FADE_IN -> {
                    AppUtils.nonNullList<View>(
                        view?.findViewById(R.id.profile_image_container),
                        view?.findViewById(R.id.online_status_indicator),
                        view?.findViewById(R.id.online_status_text)
                    ).forEach { view ->
                        view.alpha = 0f
                        // Alpha is set to 0 first so the fade always starts from invisible, even
                        // if the view was shown before.
                        view.animate().alpha(1f).setStartDelay(175L).setDuration(175L).setInterpolator(Interpolators.EASE_IN_OUT).start()
                    }
                }
                EnterAnimation.ZOOM_IN -> {
                    view?.findViewById<FrameLayout>(R.id.profile_image_container)?.let {
                        ViewExtensions.scaleInDelayed(it, 175L)
                    }

                    AppUtils.nonNullList<View>(
                        view?.findViewById(R.id.online_status_indicator),
                        view?.findViewById(R.id.online_status_text)
                    ).forEach { view ->
                        view.alpha = 0f
                        view.animate().alpha(1f).setStartDelay(475L).setDuration(175L).setInterpolator(Interpolators.EASE_IN_OUT).start()
                    }
                }
                EnterAnimation.ZOOM_OUT -> {
                    view?.findViewById<FrameLayout>(R.id.profile_image_container)?.let {
                        ViewExtensions.scaleInDelayed(it, 300L)
                    }

                    AppUtils.nonNullList<View>(
                        view?.findViewById(R.id.online_status_indicator),
                        view?.findViewById(R.id.online_status_text)
                    ).forEach { view ->
                        view.alpha = 0f
                        view.animate().alpha(1f).setStartDelay(600L).setDuration(175L).setInterpolator(Interpolators.EASE_IN_OUT).start()
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun animateExit(fragmentView: View, exitAnimation: ExitAnimation, wasTransient: Boolean, deferred: CompletableDeferred<Boolean>) {
        // Fades the avatar and status views out over 175 ms, starting at once, only for SLIDE_OUT
        // when a_2.q(resources) is false. super is called afterwards in every case and receives
        // the deferred, so completing it is left to the base class.
        if (!a_2.q(resources) && exitAnimation == ExitAnimation.SLIDE_OUT) {
            AppUtils.nonNullList<View>(
                view?.findViewById(R.id.profile_image_container),
                view?.findViewById(R.id.online_status_indicator),
                view?.findViewById(R.id.online_status_text)
            ).forEach { view ->
                view.alpha = 1f
                view.animate().alpha(0f).setStartDelay(0L).setDuration(175L).setInterpolator(Interpolators.EASE_IN_OUT).start()
            }
        }

        super.animateExit(fragmentView, exitAnimation, wasTransient, deferred)
    }

    /**
     * Holds no state: writeToParcel writes nothing and CREATOR builds a fresh entry, so a parcel
     * round trip yields an equal entry.
     */
    class BackStackEntry : BackStack.Entry(), KParcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        override val fragmentClass: Class<out CollapsingHeadFragment> get() {
            return ProfileFragment::class.java
        }

        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> {
            // When LandscapeLayoutCheck.c returns true the plain HeadFragment is used; otherwise
            // the profile's own head layout.
            return if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) {
                HeadFragment::class.java
            } else {
                ProfileHeadFragment::class.java
            }
        }

        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> {
            return if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) {
                LandscapeCloseNavigationFragment::class.java
            } else {
                CloseNavigationFragment::class.java
            }
        }

        override fun computeHeight(mainActivity: MainActivity, actualWidth: Int, targetWidth: Int, targetHeight: Int): Int {
            // isSmallScreen is checked first. Small screens get 80 dp plus targetWidth, other
            // non-tablets a fixed 87 dp, tablets 150 dp plus targetWidth. At density 2 with
            // targetWidth 10, a small screen gets 160 + 10 = 170 px.
            return if (mainActivity.resources.getBoolean(R.bool.isSmallScreen)) {
                (80 * Density.density).roundToInt() + targetWidth
            } else if (!mainActivity.resources.getBoolean(R.bool.isSortOfATablet)) {
                (87 * Density.density).roundToInt()
            } else {
                (150 * Density.density).roundToInt() + targetWidth
            }
        }

        override fun getHeadOffset(mainActivity: MainActivity, actualWidth: Int, targetWidth: Int, targetHeight: Int): Int {
            return HeadFragment.landscapeInsetTop(actualWidth, targetWidth, targetHeight)
        }

        override fun isVisibleOnBack(mainActivity: MainActivity): Boolean {
            return !LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")
        }

        override fun computeWidth(mainActivity: MainActivity, actualWidth: Int, targetWidth: Int, targetHeight: Int): Int {
            return HeadFragment.clampHeadHeight(actualWidth, targetWidth, targetHeight)
        }

        override fun getBodyOffset(mainActivity: MainActivity, actualWidth: Int, targetWidth: Int, targetHeight: Int): Int {
            // Zero when a_2.r returns true; otherwise 150 dp + targetWidth − 87 dp, e.g. density 2
            // and targetWidth 0 give 300 − 174 = 126 px.
            return if (a_2.r(mainActivity.resources)) {
                0
            } else {
                (150 * Density.density).roundToInt() + targetWidth - (87 * Density.density).roundToInt()
            }
        }

        override val isModal: Boolean get() {
            return false
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry {
                    return BackStackEntry()
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Adds no behaviour; it only inflates the profile head layout.
     */
    class ProfileHeadFragment : CollapsingHeadFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_profile_head, container, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(fragmentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(fragmentView, savedInstanceState)

        if (!a_2.q(resources)) {
            // abs makes a negative dimension work the same. The top margin pulls the view up by
            // the overlap and the top padding adds it back, so the view draws under the area above
            // while its content stays put: a 12 px overlap gives a −12 px margin and 12 px more
            // padding.
            val overlapSize = Math.abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
            ViewExtensions.getMarginLayoutParams(fragmentView)?.let {
                it.topMargin = -overlapSize
            }
            fragmentView.setPadding(
                    fragmentView.paddingLeft,
                    fragmentView.paddingTop + overlapSize,
                    fragmentView.paddingRight,
                    fragmentView.paddingBottom
            )
        }

        // The indicator is scaled against the avatar only after layout, when the avatar's width is
        // known.
        view?.findViewById<MyAvatarView>(R.id.profile_image)?.let { avatarView ->
            ViewExtensions.afterLaidOut(avatarView) { imageView: MyAvatarView ->
                view?.findViewById<ImageView>(R.id.online_status_indicator)?.let { view ->
                    AppUtils.scaleImageToWidth(view, imageView)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.findViewById<ImageButton>(R.id.profile_settings_button)?.setOnClickListener {
            // When a_2.l returns null, the click does nothing; otherwise a new entry is pushed
            // onto the back stack.
            val mainActivity = a_2.l(this)
            mainActivity?.pushEntry(SettingsFragment.BackStackEntry(), null)
        }
        view?.findViewById<ImageButton>(R.id.profile_messages_button)?.setOnClickListener {
            val mainActivity = a_2.l(this)
            mainActivity?.pushEntry(MessagesFragment.BackStackEntry(), null)
        }
        view?.findViewById<MyAvatarView>(R.id.profile_image)?.setOnClickListener {
            val mainActivity = a_2.l(this)
            mainActivity?.pushEntry(ProfileImageEditorFragment.BackStackEntry(), null)
        }

        // childFragmentManager makes the tab page fragments children of this fragment.
        val pagerAdapter = TabPagerAdapter(childFragmentManager, TABS)
        view?.findViewById<FlowPager>(R.id.tab_pager)?.let {
            it.adapter = pagerAdapter
        }
        val addFriendsButton = view?.findViewById<View>(R.id.addFriendsButton)
        addFriendsButton?.setOnClickListener {
            a_2.l(this)?.pushEntry(InviteFriendsFragment.BackStackEntry(), null)
        }
        // The page listener needs the add-friends button, so the layout must contain
        // addFriendsButton.
        view?.findViewById<FlowPager>(R.id.tab_pager)?.addOnPageChangeListener(TabPageChangeListener(addFriendsButton!!, this))

        view?.findViewById<LinearLayout>(R.id.tabs)?.let { viewGroup ->
            val tabs = ArrayList<View>()
            // Collects the non-null tab views in order, so each matches the TABS entry with the
            // same index.
            repeat(viewGroup.childCount) { index -> val child = viewGroup.getChildAt(index); if (child != null) tabs.add(child) }
            TabHelpers.m(context, tabs, TABS)
            TabHelpers.i(context, tabs, { TABS }, view?.findViewById<FlowPager>(R.id.tab_pager)) { clickedTab: View, index: Int ->
                if (view?.findViewById<RtlViewPager>(R.id.tab_pager)?.currentItem != index) {
                    view?.findViewById<RtlViewPager>(R.id.tab_pager)?.currentItem = index
                } else {
                    SupercellId.sharedServices.listeners.play(SoundPlayer.SoundEffect.TAB_SWITCH);
                    val iconLeft = clickedTab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                    val iconRight = clickedTab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                    TabHelpers.j(iconLeft, iconRight)
                }
            }
        }

        // Running the listeners with the current values fills the views without waiting for the
        // next change; the badge is refreshed through the first two, so friendsListener needs no
        // direct call.
        profileStateListener.invoke(SupercellId.sharedServices.getProfile().value);
        profileDataListener.invoke(SupercellId.sharedServices.getFriends().value);
        gamesCountListener.invoke(SupercellId.sharedServices.getShop().value)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered on attach, before the view exists; calls arriving then find view null and
        // change nothing.
        SupercellId.sharedServices.getProfile().addListener(profileStateListener);
        SupercellId.sharedServices.getFriends().addListener(profileDataListener);
        SupercellId.sharedServices.getClientState().addListener(friendsListener);
        SupercellId.sharedServices.getShop().addListener(gamesCountListener);
    }

    override fun onDetach() {
        SupercellId.sharedServices.getFriends().removeListener(profileDataListener)
        SupercellId.sharedServices.getProfile().removeListener(profileStateListener)
        SupercellId.sharedServices.getClientState().removeListener(friendsListener)
        SupercellId.sharedServices.getShop().removeListener(gamesCountListener)
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("selectedTab", selectedTab)
        super.onSaveInstanceState(outState)
    }

    /**
     * Restores the page saved by onSaveInstanceState; the adapter is already set, because
     * onActivityCreated runs before this callback.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null && savedInstanceState.containsKey("selectedTab")) {
            view?.findViewById<RtlViewPager>(R.id.tab_pager)?.currentItem = savedInstanceState.getInt("selectedTab")
        }
    }

    override fun onStart() {
        super.onStart()
        // Finds the HeadFragment placed in the head container of the same fragment manager;
        // without one the pager is not linked.
        val headFragment = fragmentManager
                ?.fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadFragment>()
                ?.firstOrNull()
        headFragment?.let {
            it.pendingTab?.let { pendingTab ->
                if (pendingTab >= 0) {
                    view?.findViewById<RtlViewPager>(R.id.tab_pager)?.currentItem = pendingTab
                }
            }
            it.pendingTab = null

            view?.findViewById<FlowPager>(R.id.tab_pager)?.let { tabPager ->
                it.initTabPager(tabPager)
                tabPager.let { view ->
                    it.selectTab(view.currentItem)
                }
            }
        }
        view?.findViewById<LinearLayout>(R.id.tabs)?.let { viewGroup ->
            val tabs = ArrayList<View>()
            repeat(viewGroup.childCount) { index -> val child = viewGroup.getChildAt(index); if (child != null) tabs.add(child) }
            // Passes the current page, or 0 when the pager is absent, so the tab views match the
            // visible page.
            TabHelpers.k(context, tabs, TABS, view?.findViewById<RtlViewPager>(R.id.tab_pager)?.currentItem ?: 0, false)
        }
    }

    override fun onStop() {
        val headFragment = fragmentManager
                ?.fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadFragment>()
                ?.firstOrNull()
        // Unlinks the pager from the head fragment before stopping, undoing the initTabPager call
        // made in onStart.
        headFragment?.initTabPager(null)
        super.onStop()
    }

    /**
     * Keeps the fragment so each page change can record the selected page in selectedTab.
     */
    private class TabPageChangeListener(val addFriendsButton: View, val fragment: ProfileFragment) : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            fragment.selectedTab = position

            // The button is disabled while it animates and made visible first, so it can grow into
            // view: position 0 animates alpha and scale to 1, any other position to 0.
            addFriendsButton.isEnabled = false
            addFriendsButton.visibility = View.VISIBLE
            val transform = if (position == 0) 1f else 0f
            addFriendsButton.animate()
                    .setDuration(200L)
                    .setInterpolator(Interpolators.EASE_IN_OUT)
                    .alpha(transform)
                    .scaleX(transform)
                    .scaleY(transform)
                    .setListener(object: AnimatorListenerAdapter() {
                        var cancelled = false

                        override fun onAnimationCancel(animation: Animator) {
                            cancelled = true
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            addFriendsButton.isEnabled = true
                            // If the shrink is cancelled the button stays visible; only a
                            // completed shrink away from the first page sets it to GONE, and every
                            // end re-enables it.
                            if (!cancelled && position != 0) {
                                addFriendsButton.visibility = View.GONE
                            }
                        }
                    })
                    .start()
        }
    }

}

/*
 * Builds the logged-in landscape header: tab bar, settings and messages buttons, avatar, name with
 * a trailing icon, and badge counters. onCreate restores the selected tab, and onResume reapplies
 * it to the views. onViewCreated wires the click handlers and landscape shadow margins, and
 * registers three store listeners that onDestroyView removes. After layout, applyEnterAnimation
 * checks the back stack for friend-invite entries and swaps the tab bar controls for the code and
 * QR buttons, animating when the page changed. The observers refresh the profile content, name, QR
 * code and both badges each time a store emits.
 */
package dialogs

import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.savedstate.countPasses
import androidx.viewpager.widget.FlowPager
import analytics.Analytics
import display.Density
import display.formatScid
import app.profile2.ProfileState
import app.profile2.ShopData
import app.ui.util.ImageLoader
import app.ui.util.afterLaidOut
import app.ui.util.ViewExtensions.getMarginLayoutParams
import app.ui.util.setEndMargin
import app.util2.AppUtils
import app.util.CommonUtils
import com.google.android.play.core.assetpacks.TabHelpers
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profileimageeditor.ProfileImageEditorFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * Fragment for the logged-in landscape head.
 */
class HeadFragment : CollapsingHeadFragment() {

    /**
     * Index last applied by selectTab, where -1 and -2 mark the settings and messages buttons; it
     * is saved under "selectedTab", restored in onCreate and reapplied in onResume.
     */
    internal var selectedTab = 0
    internal var pendingTab: Int? = null

    /**
     * Whether the back stack held an invite-friends or in-game add-friends entry at the last enter
     * animation; the navigation controls are swapped only when this value flips.
     */
    private var hasFriendsEntry = false

    /**
     * Kept so that a newer margin change can cancel a running animation before it starts its own.
     */
    private var topMarginAnimator: ValueAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_head_logged_in_landscape, container, false)

        // A new view starts with the tab bar shown, so the flag is reset to match; a stale value
        // from an earlier view would make the first enter animation skip the swap or reverse it.
        hasFriendsEntry = false

        return root
    }

    override fun applyEnterAnimation(view: View, animation: CollapsingHeadFragment.EnterAnimation, animate: Boolean) {
        super.applyEnterAnimation(view, animation, animate)

        // Runs after layout so the layout direction and insets are settled; this local animate
        // shadows the parameter and is true only for PAGE_CHANGED.
        view.afterLaidOut { _ ->
            val animate = animation == CollapsingHeadFragment.EnterAnimation.PAGE_CHANGED

            // The previous value is kept because the fades below run only when the flag changes.
            val hadFriendsEntry = hasFriendsEntry
            // A null result from a_2.l(this) counts as no friends entry.
            hasFriendsEntry = a_2.l(this)?.backStackEntries?.any {
                it is InviteFriendsFragment.BackStackEntry || it is IngameAddFriendsFragment.BackStackEntry
            } ?: false

            // Toolbar top margin
            this.view?.findViewById<Space>(R.id.toolbarGuide)?.let { toolbarGuide ->
                getMarginLayoutParams(toolbarGuide)?.let { lp ->
                    val inset = if (!hasFriendsEntry) {
                        // With no friends entry, RTL always reserves the navigation height, while
                        // LTR reserves it only when leftInset is 0; for example, LTR with
                        // leftInset 48 gives 0 and leftInset 0 gives the dimen. With a friends
                        // entry the margin is always 0.
                        val isRtl = this.view?.layoutDirection == View.LAYOUT_DIRECTION_RTL
                        if (isRtl) {
                            resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                        } else {
                            val leftInset = a_2.l(this)?.leftInset
                            if (leftInset == 0) {
                                resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                            } else {
                                0
                            }
                        }
                    } else {
                        0
                    }
                    val currentInset = lp.topMargin
                    // Nothing happens when the margin already matches, so repeated layout passes
                    // don't restart the animation.
                    if (inset != currentInset) {
                        // Cancelling first stops two animators from writing the same layout params
                        // at once.
                        topMarginAnimator?.cancel()
                        topMarginAnimator = null

                        if (animate) {
                            // Animates from the current margin to the target over 350 ms, and each
                            // frame goes to SpaceMarginUpdater with the shared params and the
                            // guide view.
                            topMarginAnimator = ValueAnimator.ofInt(currentInset, inset).setDuration(350).apply {
                                addUpdateListener(SpaceMarginUpdater(lp, toolbarGuide))
                            }.also {
                                it.start()
                            }
                        } else {
                            lp.topMargin = inset
                            // Assigning layoutParams again makes the view relayout; changing
                            // topMargin alone does not request a layout.
                            toolbarGuide.layoutParams = lp
                        }
                    }
                }
            }

            // Navigation
            if (hasFriendsEntry != hadFriendsEntry) {
                // listOfNotNull drops views this layout lacks, so the fade loops touch only views
                // that exist.
                val buttonsToFade = listOfNotNull(
                    this.view?.findViewById<View>(R.id.head_messages_button),
                    this.view?.findViewById<View>(R.id.head_messages_indicator_container),
                    this.view?.findViewById<View>(R.id.head_settings_button),
                    this.view?.findViewById<View>(R.id.head_tab_bar_divider),
                    this.view?.findViewById<View>(R.id.head_tab_bar_background),
                    this.view?.findViewById<View>(R.id.head_tab_bar)
                )

                val landscapeButtonsToFade = listOfNotNull(
                        this.view?.findViewById<ImageView>(R.id.head_my_code_info_button),
                        this.view?.findViewById<ImageView>(R.id.head_qr_code)
                )

                // With a friends entry the tab bar group ends INVISIBLE and the code and QR
                // buttons end VISIBLE; otherwise the reverse. INVISIBLE keeps their layout space,
                // so nothing shifts.
                val firstFadeVisibility = if (hasFriendsEntry) View.INVISIBLE else View.VISIBLE
                val secondFadeVisibility = if (hasFriendsEntry) View.VISIBLE else View.INVISIBLE

                if (animate) {
                    // The group that fades out starts at once, and the group that fades in waits
                    // 175 ms, the same as the fade length, so the fades run one after the other.
                    // Entering friends, the tab bar goes 1→0 during 0–175 ms and the code buttons
                    // go 0→1 during 175–350 ms.
                    val firstAlpha = if (hasFriendsEntry) 1f else 0f
                    val secondAlpha = if (hasFriendsEntry) 0f else 1f
                    val firstDelay = if (hasFriendsEntry) 175L else 0L
                    val secondDelay = if (hasFriendsEntry) 0L else 175L

                    buttonsToFade.forEach { button ->
                        button.visibility = View.VISIBLE
                        // The start alpha is the opposite of the target, so each fade covers the
                        // full 0 to 1 range.
                        button.alpha = 1f - secondAlpha
                        button.animate().alpha(secondAlpha).setStartDelay(secondDelay).setDuration(175)
                                .setInterpolator(Interpolators.LINEAR)
                                .setListener(VisibilityEndListener(button, firstFadeVisibility))
                                .start()
                    }

                    landscapeButtonsToFade.forEach { button ->
                        button.visibility = View.VISIBLE
                        button.alpha = 1f - firstAlpha
                        button.animate().alpha(firstAlpha).setStartDelay(firstDelay).setDuration(175)
                                .setInterpolator(Interpolators.LINEAR)
                                .setListener(ImageVisibilityListener(button, secondFadeVisibility))
                                .start()
                    }
                } else {
                    // Without animation, the final visibilities apply at once and alpha resets to
                    // 1, so a later animated pass starts from a known state.
                    buttonsToFade.forEach { button ->
                        button.visibility = firstFadeVisibility
                        button.alpha = 1f
                    }
                    landscapeButtonsToFade.forEach { button ->
                        button.visibility = secondFadeVisibility
                        button.alpha = 1f
                    }
                }
            }
        }
    }

    // -1 selects the settings button, -2 the messages button
    fun selectTab(tab: Int) {
        // When there is no view or no tab bar this does nothing at all, and selectedTab is left
        // unchanged too.
        view?.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
            val tabViews = (0 until tabBar.childCount).mapNotNull { tabBar.getChildAt(it) }
            selectedTab = tab
            // The settings and messages buttons sit outside the tab bar, so their selected state
            // is set here; any non-negative tab deselects both.
            view?.findViewById<ImageButton>(R.id.head_settings_button)?.isSelected = tab == -1
            view?.findViewById<ImageButton>(R.id.head_messages_button)?.isSelected = tab == -2
            TabHelpers.k(context, tabViews, ProfileFragment.TABS, tab, false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one onCreate reads.
        outState.putInt("selectedTab", selectedTab)

        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Applies the stored index, including one restored in onCreate, to the current views.
        selectTab(selectedTab)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.head_settings_button)?.setOnClickListener {
            // The highlight changes before navigating, even when a_2.l(this) returns null and the
            // click does nothing more.
            selectTab(-1)
            val activity = a_2.l(this) ?: return@setOnClickListener

            // If the last back stack entry is already a settings entry it is reused instead of
            // replaced by a new one; setStack receives just this entry.
            val settingsEntry = activity.backStackEntries.lastOrNull() as? SettingsFragment.BackStackEntry
                    ?: SettingsFragment.BackStackEntry()
            activity.setStack(settingsEntry)
        }

        view.findViewById<ImageButton>(R.id.head_messages_button)?.setOnClickListener {
            selectTab(-2)
            val activity = a_2.l(this) ?: return@setOnClickListener

            // Same reuse rule as settings, applied to the messages entry.
            val messagesEntry = activity.backStackEntries.lastOrNull() as? MessagesFragment.BackStackEntry
                    ?: MessagesFragment.BackStackEntry()
            activity.setStack(messagesEntry)
        }

        // Records an "Invite Friends" click event, then shows the code info popup anchored at the
        // tapped button.
        view.findViewById<ImageButton>(R.id.head_my_code_info_button)?.setOnClickListener { v ->
            Analytics.trackEvent(SupercellId.sharedServices.analytics, "Invite Friends", "click")
            a_2.l(this)?.let {
                CommonUtils.showCodeInfoPopup(it, v)
            }
        }

        // Only signed-in users can open the image editor, and its entry is pushed on top instead
        // of replacing the stack.
        if (SupercellId.sharedServices.isSignedIn) {
            // Profile image
            view.findViewById<MyAvatarView>(R.id.head_profile_image)?.setOnClickListener {
                a_2.l(this)?.let { mainActivity ->
                    val entry = ProfileImageEditorFragment.BackStackEntry()
                    mainActivity.pushEntry(entry, null)
                }
            }
        }

        // Name
        run {
            // Signed out, the name shows the game's app icon, named after gameInfo.game; signed
            // in, it shows AccountIcon.png.
            val isShowingLogo = !SupercellId.sharedServices.isSignedIn
            view.findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.let { drawee ->
                val weakDrawee = WeakReference(drawee)
                val iconPath = if (isShowingLogo) {
                    "AppIcon_${SupercellId.sharedServices.gameInfo.game}.png"
                } else {
                    "AccountIcon.png"
                }
                SupercellId.sharedServices.iconLoader.loadAsset(iconPath) { iconDrawable, _ ->
                    weakDrawee.get()?.let { drawee ->
                        val scale = TypedValue().apply { drawee.context.resources.getValue(R.integer.id_icon_scale, this, true) }.float
                        // The new BitmapDrawable wraps the same bitmap, so setting bounds here
                        // leaves the loader's drawable untouched; a result that isn't a
                        // BitmapDrawable leaves drawable null, so no icon is set.
                        val drawable = (iconDrawable as? BitmapDrawable)?.let { BitmapDrawable(drawee.context.resources, it.bitmap) }
                        val rect = if (isShowingLogo) {
                            // The logo is 29×29 dp and the account icon 32×29 dp, both times the
                            // scale; at density 2 and scale 1 that gives 58×58 and 64×58 px.
                            Rect(0, 0, (Density.density * 29f * scale).roundToInt(), (29f * Density.density * scale).roundToInt())
                        } else {
                            Rect(0, 0, (32 * Density.density * scale).roundToInt(), (29 * Density.density * scale).roundToInt())
                        }
                        drawable?.bounds = rect
                        drawee.afterLaidOut {
                            drawee.setCompoundDrawables(null, null, drawable, null)
                        }
                    }
                }
            }
        }

        // No pager exists at creation; a later initTabPager call can pass a FlowPager.
        initTabPager(null)

        // Landscape
        val resources = resources
        if (a_2.q(resources)) {
            // A negative end margin plus an equal increase in end padding stretch each view
            // shadowWidth past its end edge while the content stays put; with shadowWidth 12 the
            // view reaches 12 px further and its end padding grows by 12.
            val shadowWidth = resources.getDimensionPixelSize(R.dimen.head_shadow_width)

            view.findViewById<FrameLayout>(R.id.root)?.let { root ->
                root.setEndMargin(-shadowWidth)
                root.setPaddingRelative(root.paddingStart, root.paddingTop, root.paddingEnd + shadowWidth, root.paddingBottom)
            }

            view.findViewById<RelativeLayout>(R.id.head_profile_content)?.let { profileContent ->
                profileContent.setEndMargin(-shadowWidth)
                profileContent.setPaddingRelative(profileContent.paddingStart, profileContent.paddingTop, profileContent.paddingEnd + shadowWidth, profileContent.paddingBottom)
            }

            view.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
                tabBar.setEndMargin(-shadowWidth)
            }

            val leftRightSidesTabButtonInset = view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end)
            view.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
                (0 until tabBar.childCount).mapNotNull { tabBar.getChildAt(it) }
            }?.forEach {
                // Each tab button's end margin becomes shadowWidth minus the inset; a shadow of 12
                // and an inset of 20 give -8.
                it.setEndMargin(-leftRightSidesTabButtonInset + shadowWidth)
            }
        }

        // Observers
        SupercellId.sharedServices.profileStore.addListener(profileObserver)
        // These three listeners are removed in onDestroyView, so callbacks stop once the view is
        // gone.
        SupercellId.sharedServices.friendsStore.addListener(messagesObserver)
        SupercellId.sharedServices.shopStore.addListener(gamesObserver)
        // Friends data is requested at once, while shop data is refreshed only for signed-in
        // users.
        SupercellId.sharedServices.friendsStore.getFriends()
        if (SupercellId.sharedServices.isSignedIn) {
            SupercellId.sharedServices.shopStore.refresh()
        }

        // Keeps the online status indicator scaled to the avatar's width each time the avatar lays
        // out.
        view.findViewById<MyAvatarView>(R.id.head_profile_image).addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            AppUtils.scaleImageToWidth(view.findViewById<ImageView>(R.id.head_online_status_indicator), v)
        }

        // Only a real bounds change triggers this; post defers the avatar's requestLayout until
        // after the current layout pass.
        view.findViewById<RelativeLayout>(R.id.head_profile_content).addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight  || bottom != oldBottom) {
                view.findViewById<MyAvatarView>(R.id.head_profile_image).post {
                    view.findViewById<MyAvatarView>(R.id.head_profile_image)?.requestLayout()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the key, selectedTab keeps its default of 0.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selectedTab")) {
                selectedTab = savedInstanceState.getInt("selectedTab")
            }
        }
    }

    override fun onDestroyView() {
        // Removes the same listeners that onViewCreated adds.
        SupercellId.sharedServices.shopStore.removeListener(gamesObserver)
        SupercellId.sharedServices.friendsStore.removeListener(messagesObserver)
        SupercellId.sharedServices.profileStore.removeListener(profileObserver)

        super.onDestroyView()
    }

    fun initTabPager(pager: FlowPager?) {
        view?.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { viewGroup ->
            val tabViews = (0 until viewGroup.childCount).mapNotNull { viewGroup.getChildAt(it) }
            TabHelpers.m(context, tabViews, ProfileFragment.TABS)

            // TabSelectedAction holds this fragment and the pager, which may be null.
            TabHelpers.i(context, tabViews, { ProfileFragment.TABS }, pager, TabSelectedAction(this, pager))
        }
    }

    /**
     * A profile counts as signed in only when it is non-null and not empty; otherwise the profile
     * content is hidden with GONE.
     */
    private val profileObserver: (ProfileState?) -> Unit = { profileState ->
        val profile = profileState?.profile
        val isSignedIn = profile != null && !profile.isEmpty()
        view?.findViewById<RelativeLayout>(R.id.head_profile_content)?.visibility = if (isSignedIn) View.VISIBLE else View.GONE

        run {
            val isForcedOffline = profile?.forcedOfflineStatus ?: false

            // Disabled when the profile is forced offline.
            view?.findViewById<ImageView>(R.id.head_online_status_indicator)?.isEnabled = !isForcedOffline

            view?.findViewById<TextView>(R.id.head_online_status_text)?.let { indicatorText ->
                val showIndicatorText = profile != null && !isForcedOffline
                val alpha = if (showIndicatorText) 1f else 0f
                val startDelay = if (showIndicatorText) 50L else 0L

                indicatorText.animate()
                        .alpha(alpha)
                        .setStartDelay(startDelay)
                        .setDuration(100)
                        .setInterpolator(Interpolators.LINEAR)
                        .start()
            }
        }

        view?.findViewById<MyAvatarView>(R.id.head_profile_image)?.let {
            MyAvatarView.bindImage(it, profile?.profileImage)
        }

        view?.findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.let {
            // Fallback order: profile name, default name, formatted scid, then app account. With
            // no name and a null default name but a known scid, formatScid(scid) is shown; if all
            // are null the text becomes null.
            val name = profile?.name ?: SupercellId.sharedServices.defaultName
                    ?: profile?.account?.scid?.let { scid -> formatScid(scid) }
                    ?: profile?.account?.appAccount?.account
            it.text = name
        }

        // Qr code
        profile?.qrCodeURL?.let {
            ImageLoader.loadBitmap(it)
        }?.let {
            a_2.K(it, this, QrCodeBinder)
        }
    }

    /**
     * The emitted value is ignored because updateMessagesIndicator reads both stores itself.
     */
    private val messagesObserver: (Any?) -> Unit = {
        updateMessagesIndicator(this)
    }

    /**
     * The My Games badge shows countPasses(), and above 99 it shows "99+": 150 gives "99+", while
     * 0 or no shop data hides it. The messages badge is refreshed here too, since donations come
     * from the shop store.
     */
    private val gamesObserver: (ShopData?) -> Unit = { shopData ->
        view?.findViewById<View>(R.id.head_tab_my_games)?.findViewById<TextView>(R.id.tab_indicator)?.let { indicator ->
            val gameCount = if (shopData != null) shopData.countPasses() else 0

            if (gameCount > 0) {
                indicator.visibility = View.VISIBLE
                indicator.text = if (gameCount > 99) "99+" else gameCount.toString()
            } else {
                indicator.visibility = View.GONE
            }
        }

        updateMessagesIndicator(this)
    }

    companion object {
        private fun updateMessagesIndicator(fragment: HeadFragment) {
            // The badge total is received invites plus received donations, from each store's left
            // value; a missing value counts as 0, so 2 invites and 3 donations show 5.
            val inviteCount = SupercellId.sharedServices.friendsStore.value?.leftValue()?.receivedInvites.orEmpty().size
            val donationCount = SupercellId.sharedServices.shopStore.value?.shopItems?.leftValue()?.donationsReceived.orEmpty().size
            val messageCount = donationCount + inviteCount

            fragment.view?.findViewById<TextView>(R.id.head_messages_indicator)?.let { messagesIndicator ->
                messagesIndicator.visibility = if (messageCount <= 0) View.GONE else View.VISIBLE
                messagesIndicator.text = messageCount.toString()
            }
        }

        /**
         * Both helpers pass their arguments straight to HeaderFragment, so callers through
         * HeadFragment get the same results.
         */
        fun clampHeadHeight(screenHeightPx: Int, profileTopBarHeightPx: Int, profileButtonsHeightPx: Int) =
            HeaderFragment.clampHeadHeight(screenHeightPx, profileTopBarHeightPx, profileButtonsHeightPx)

        fun landscapeInsetTop(screenHeightPx: Int, profileTopBarHeightPx: Int, profileButtonsHeightPx: Int) =
            HeaderFragment.landscapeInsetTop(screenHeightPx, profileTopBarHeightPx, profileButtonsHeightPx)
    }
}

/*
 * Builds the invite-friends screen and keeps it in step with three shared stores: profile, client
 * state and friends. The three handlers are subscribed in onAttach and unsubscribed in onDetach,
 * so store callbacks reach the fragment only while it is attached. onViewCreated wires the info,
 * scan, share and in-game rows, then feeds the current store values through the handlers once so
 * the view is filled without waiting for the next emission. ProfileHandler loads the QR code
 * image, and all three handlers end in refreshIngameBadge. BackStackEntry tells the host activity
 * which navigation and head fragments to pair with this screen and how to size the head.
 */
package com.sellerex.id.ui.invitefriends

import app.profile2.ProfileState


import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import app.id.model.ClientState

import com.android.billingclient.api.LandscapeLayoutCheck
import com.google.android.play.core.assetpacks.TabHelpers
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.view.SubPageTabLayout

import dialogs.CollapsingHeadFragment
import dialogs.HeadFragment
import dialogs.LandscapeBackFragment
import dialogs.LoggedInHeadFragment
import dialogs.NavigationButtonsFragment
import dialogs.NavigationFragment
import dialogs.NicknameHeaderFragment

import display.Density

import app.util.CommonUtils
import helpers.showCodeInfoPopup

import invitefriends.InviteQrCodeBitmapSetter

import io.sentry.android.ndk.a_2

import java.lang.ref.WeakReference

import app.asset.setTextKeyWithReplacements
import app.id.model.Friends
import app.ui.util.Either
import app.ui.util.SessionManager
import com.sellerex.id.util.NormalizedError
import app.ui.util.ImageLoader
import kotlin.math.roundToInt

class InviteFriendsFragment : CollapsingHeadFragment() {
    /**
     * Blocks repeat shares: set once a share starts and cleared only in onPause, which runs when
     * the chooser covers the activity, so extra taps before then are ignored.
     */
    var sharePending = false
    /**
     * Kept as fields so the same instances go to subscribe and later to unsubscribe in onDetach.
     */
    private val profileHandler = ProfileHandler()
    private val stateHandler = StateHandler()
    private val eventHandler = EventHandler()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val supercellId = SupercellId
        supercellId.sharedServices.profileStore.subscribe(profileHandler)
        supercellId.sharedServices.clientStateStore.subscribe(eventHandler)
        supercellId.sharedServices.friendsStore.subscribe(stateHandler)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_friends, container, false)
    }

    /**
     * Unsubscribes all three handlers before super.onDetach, so no store callback runs on the
     * detached fragment.
     */
    override fun onDetach() {
        val supercellId = SupercellId

        supercellId.sharedServices.profileStore.unsubscribe(profileHandler)
        supercellId.sharedServices.clientStateStore.unsubscribe(eventHandler)
        supercellId.sharedServices.friendsStore.unsubscribe(stateHandler)
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        sharePending = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabLayout = requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs)
        TabHelpers.h(tabLayout, "account_invite_friends_title")

        // The title callback holds only a weak reference, so it does not keep the fragment
        // reachable on its own.
        val wrefThis = WeakReference(this)

        with(SupercellId) {
            sharedServices.configuration.gameLocalizedName(IngameTitleCallback(wrefThis))

            requireView().findViewById<ImageButton>(R.id.my_code_info_button)?.setOnClickListener { v ->
                sharedServices.requestQueue.trackEvent("Invite Friends", "click")

                // If a_2.l yields null the click does nothing more; the event has already been
                // tracked.
                val activity = a_2.l(this@InviteFriendsFragment) ?: return@setOnClickListener
                showCodeInfoPopup(activity, v)
            }

            // The scan row is wired only when this check passes for the camera feature; otherwise
            // it is hidden and has no listener.
            if (CommonUtils.hasFeatureWithCameraPermission(view.context, "android.hardware.camera")) {
                requireView().findViewById<View>(R.id.scan_friends_code).setOnClickListener {
                    sharedServices.requestQueue.trackEvent("Invite Friends", "click")

                    val activity = a_2.l(this@InviteFriendsFragment) ?: return@setOnClickListener
                    activity.pushEntry(ScanCodeFragment.BackStackEntry(), null)
                }
            } else {
                requireView().findViewById<View>(R.id.scan_friends_code).visibility = View.GONE
            }

            requireView().findViewById<View>(R.id.share_invite).setOnClickListener {
                if (sharePending) return@setOnClickListener

                sharedServices.requestQueue.trackEvent("Invite Friends", "click")

                // If the profile state, the profile or its universal link is missing, the tap is
                // dropped and sharePending stays false.
                val state = sharedServices.profileStore.value ?: return@setOnClickListener
                val profile = state.profile ?: return@setOnClickListener
                val universalLink = profile.universalLink ?: return@setOnClickListener
                sharePending = true

                val activity = a_2.l(this@InviteFriendsFragment) ?: return@setOnClickListener
                val callingPackage = activity.componentName

                // Calling package and calling activity are put under both the androidx and the
                // support-library extra keys, so readers of either key find them.
                val msg = Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName())
                    .putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.getPackageName())
                    .putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingPackage)
                    .putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingPackage)
                    .addFlags(524288)
                msg.type = "text/plain"

                // A null lookup falls back to an empty chooser title.
                val localizedChooserTitle =
                    sharedServices.localizer.getString("account_invite_friends_share_title") ?: ""

                // Only the profile's universal link is shared, as plain text.
                msg.putExtra(Intent.EXTRA_TEXT, universalLink as CharSequence)

                if (Intent.ACTION_SEND_MULTIPLE.equals(msg.action)) {
                    msg.action = Intent.ACTION_SEND
                    msg.removeExtra(Intent.EXTRA_STREAM)
                }
                activity.startActivity(Intent.createChooser(msg, localizedChooserTitle))
            }

            // The in-game row is hidden whenever isIngameFriendsEnabled returns false.
            if (isIngameFriendsEnabled()) {
                requireView().findViewById<View>(R.id.invite_ingame_friends).setOnClickListener {
                    sharedServices.requestQueue.trackEvent("Invite Friends", "click")

                    val activity = a_2.l(this@InviteFriendsFragment) ?: return@setOnClickListener
                    activity.pushEntry(IngameFriendsFragment.BackStackEntry(), null)
                }
            } else {
                requireView().findViewById<View>(R.id.invite_ingame_friends).visibility = View.GONE
            }

            // Replays the stores' current values through the handlers; the profile handler also
            // starts the QR image load.
            profileHandler(sharedServices.profileStore.value)
            stateHandler(sharedServices.friendsStore.value)
        }
    }

    /**
     * Does nothing when state is null or the fragment is not added; state is used only for that
     * check, and the count comes from SessionManager. For example, a count of 3 shows the badge
     * with "3", while 0 hides it, though its text is still set to "0".
     */
    private fun refreshIngameBadge(state: ProfileState?) {
        if (state != null && isAdded) {
            // Badge with the in-game friends count, hidden when there are none
            val count = SessionManager.countUnlinkedIngameFriends()
            val badge = view?.findViewById<TextView>(R.id.invite_ingame_friends_notification)
            if (badge != null) {
                badge.visibility = if (count > 0) View.VISIBLE else View.GONE
                badge.text = count.toString()
            }
        }
    }

    /**
     * Ignores the friends value it receives and rereads the profile store, so any friends update
     * refreshes the badge.
     */
    private inner class StateHandler : Function1<Either<Friends, NormalizedError>?, Unit> {
        override fun invoke(s: Either<Friends, NormalizedError>?) {
            refreshIngameBadge(SupercellId.sharedServices.profileStore.value)
        }
    }

    /**
     * Ignores the client state it receives and, like StateHandler, rereads the profile store to
     * refresh the badge.
     */
    private inner class EventHandler : Function1<ClientState?, Unit> {
        override fun invoke(p1: ClientState?) {
            refreshIngameBadge(SupercellId.sharedServices.profileStore.value)
        }
    }

    private inner class ProfileHandler : Function1<ProfileState?, Unit> {
        override fun invoke(result: ProfileState?) {
            // Ignores updates while the fragment is not added and null states.
            if (!isAdded || result == null) {
                return
            }

            val profile = result.profile
            if (profile != null) {
                // The bitmap is loaded only when the profile has a QR code URL, and it is handed
                // to a_2.K only when loadBitmap returns non-null.
                profile.qrCodeURL?.let { qrCodeURL ->
                    ImageLoader.loadBitmap(qrCodeURL)?.let { bitmap ->
                        a_2.K(bitmap, this@InviteFriendsFragment, InviteQrCodeBitmapSetter)
                    }
                }
                // Runs only when the profile is present, so a state without a profile leaves the
                // badge unchanged.
                refreshIngameBadge(result)
            }
        }
    }

    class IngameTitleCallback(
        private val reference: WeakReference<InviteFriendsFragment>,
    ) : Function1<String, Unit> {

        override fun invoke(title: String) {
            val fragment = reference.get()
            // Returns silently if the fragment has been collected or its view is gone.
            if (fragment != null) {
                val textView =
                    fragment.view?.findViewById<TextView>(R.id.invite_ingame_friends_title)
                        ?: return

                // The game title fills the "game" placeholder in the localized title key.
                textView.setTextKeyWithReplacements(
                    "account_invite_friends_ingame_title",
                    arrayOf("game" to title),
                    null
                )
            }
        }
    }

    class BackStackEntry() : BackStack.Entry() {
        override val fragmentClass: Class<out CollapsingHeadFragment> get() {
            return InviteFriendsFragment::class.java
        }

        /**
         * The navigation fragment follows the result of LandscapeLayoutCheck.c:
         * LandscapeBackFragment when it is true, NavigationButtonsFragment otherwise.
         */
        override fun getNavigationClass(activity: MainActivity): Class<out NavigationFragment> {
            return if (LandscapeLayoutCheck.c(activity, "mainActivity", "mainActivity.resources")) {
                LandscapeBackFragment::class.java
            } else {
                NavigationButtonsFragment::class.java
            }
        }

        override fun getHeadClass(activity: MainActivity): Class<out CollapsingHeadFragment> {
            // Three-way choice: HeadFragment when LandscapeLayoutCheck.c is true, else
            // LoggedInHeadFragment when a_2.r is true, else NicknameHeaderFragment.
            return if (LandscapeLayoutCheck.c(activity, "mainActivity", "mainActivity.resources")) {
                HeadFragment::class.java
            } else if (a_2.r(activity.resources)) {
                LoggedInHeadFragment::class.java
            } else {
                NicknameHeaderFragment::class.java
            }
        }

        override fun isVisibleOnBack(activity: MainActivity): Boolean {
            // Visible on back exactly when LandscapeLayoutCheck.c returns false, so it is always
            // the opposite of the check that picks the landscape head.
            return !LandscapeLayoutCheck.c(activity, "mainActivity", "mainActivity.resources")
        }

        override fun getHeadOffset(
            mainActivity: MainActivity,
            width: Int,
            xOffset: Int,
            yOffset: Int,
        ): Int {
            // Passes the three size arguments unchanged to HeadFragment.landscapeInsetTop;
            // mainActivity is not used.
            return HeadFragment.landscapeInsetTop(width, xOffset, yOffset)
        }

        override fun computeHeight(
            mainActivity: MainActivity,
            width: Int,
            xOffset: Int,
            yOffset: Int,
        ): Int {
            // With the a_2.r branch taken at Density.scale 2, the argument is 64 * 2 = 128.
            // Otherwise it is 150 * 2 = 300. The result of roundToInt is then added to xOffset.
            val headOffset = if (a_2.r(mainActivity.getResources())) {
                (64 * Density.scale).roundToInt()
            } else {
                (150 * Density.scale).roundToInt()
            }
            // The sum rises one for one with xOffset; for example, at scale 1.5 on the 150 branch,
            // 225 plus an xOffset of 10 gives 235.
            return headOffset + xOffset
        }

        override fun computeWidth(
            mainActivity: MainActivity,
            width: Int,
            xOffset: Int,
            yOffset: Int,
        ): Int {
            // Delegates to HeadFragment.clampHeadHeight with the same three arguments;
            // mainActivity is not used.
            return HeadFragment.clampHeadHeight(width, xOffset, yOffset)
        }

        override val isModal: Boolean get() {
            // Reads the private constant, so every entry reports itself as modal.
            return addToBackStack
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The entry has no per-instance state, so nothing is written; createFromParcel builds a
         * fresh entry.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }

        /**
         * Parcelable requires a static field named CREATOR, which the companion object's name
         * provides.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Initialized when the entry is constructed, before isModal can be read.
         */
        private val addToBackStack = true
    }
}

/*
 * Builds the in-game invite-friends screen, which shows the player's avatar, name with a game or
 * account icon, and QR code, plus rows for a code info dialog, scanning a friend's code, sharing
 * an invite link and opening friend requests. The nested BackStackEntry tells MainActivity which
 * body, head and navigation fragments to use and how to size and offset them, while the nested
 * head fragment supplies the title bar. While attached, the fragment listens to the shared profile
 * and friends observables. Both callbacks also run once from onViewCreated with the current
 * values, so the screen is filled before any change arrives.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.view.MyAvatarView
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import dialogs.BackCloseNavigationFragment
import dialogs.CollapsingHeadFragment
import dialogs.HeadFragment
import dialogs.InfoDialogFragment
import dialogs.LandscapeBackFragment
import dialogs.LandscapeCloseNavigationFragment
import dialogs.LightCloseNavigationFragment
import dialogs.NavigationFragment
import io.sentry.android.ndk.a_2
import display.Density
import display.formatScid
import com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment
import app.profile2.ProfileState
import app.id.model.Friends
import app.ui.util.Either
import app.ui.util.ImageLoader
import app.ui.util.ViewExtensions
import java.lang.ref.WeakReference
import app.util.CommonUtils
import app.asset.setTextKey
import kotlin.math.roundToInt

class IngameAddFriendsFragment : CollapsingHeadFragment() {

    class IngameAddFriendsHeadFragment : NavigationFragment() {

        companion object {
            init {
                setOf(R.id.ingame_head_separator)
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
                inflater.inflate(R.layout.fragment_ingame_add_friend_head, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The title and separator are assigned to animatedViews before super.onViewCreated is
            // called, so they are already set when the base implementation runs.
            animatedViews = listOfNotNull<View>(
                    requireView().findViewById<TextView>(R.id.ingame_head_title_text_view),
                    requireView().findViewById<View>(R.id.ingame_head_separator)
            )
            requireView().findViewById<TextView>(R.id.ingame_head_title_text_view).setTextKey("account_invite_friends_title")

            super.onViewCreated(view, savedInstanceState)
        }
    }

    class BackStackEntry : BackStack.Entry() {

        companion object {
            @JvmField
            val CREATOR = BackStackEntryCreator()
        }

        /**
         * This is a constant true, so isModal is true for every instance of this entry.
         */
        private val addToBackStack = true

        override val isModal: Boolean get() {
            return addToBackStack
        }

        override val fragmentClass: Class<out CollapsingHeadFragment> get() {
            return IngameAddFriendsFragment::class.java
        }

        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> {
            // When a_2.q returns false for the activity's resources, the custom head with the
            // invite title is used; otherwise the generic HeadFragment is used.
            if (!a_2.q(mainActivity.resources)) {
                return IngameAddFriendsHeadFragment::class.java
            }

            return HeadFragment::class.java
        }

        override fun isVisibleOnBack(mainActivity: MainActivity): Boolean {
            return false
        }

        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> {
            // This is true when this entry is not the top of the activity's back stack.
            val isModal = mainActivity.backStackEntries.last() != this

            // This picks one of four navigation bars from two flags: not top and a_2.q true gives
            // LandscapeBackFragment, top and a_2.q true gives LandscapeCloseNavigationFragment,
            // not top alone gives BackCloseNavigationFragment, and otherwise
            // LightCloseNavigationFragment.
            if (isModal && a_2.q(mainActivity.resources)) {
                return LandscapeBackFragment::class.java
            }
            if (a_2.q(mainActivity.resources)) {
                return LandscapeCloseNavigationFragment::class.java
            }
            if (isModal) {
                return BackCloseNavigationFragment::class.java
            }

            return LightCloseNavigationFragment::class.java
        }

        override fun getBodyOffset(mainActivity: MainActivity, width: Int, height: Int, statusBarHeight: Int): Int {
            // The threshold is 600 density-scaled pixels. For example, at Density.scale 2 the
            // threshold is 1200 px, so a width of 1400 gives an offset of 140 and a width of 1000
            // gives 0.
            if (width >= (600 * Density.scale).roundToInt()) {
                return (width * 0.1f).roundToInt()
            }

            return 0
        }

        override fun getHeadOffset(mainActivity: MainActivity, width: Int, height: Int, statusBarHeight: Int): Int {
            return HeadFragment.landscapeInsetTop(width, height, statusBarHeight)
        }

        override fun computeWidth(mainActivity: MainActivity, width: Int, height: Int, statusBarHeight: Int): Int {
            return HeadFragment.clampHeadHeight(width, height, statusBarHeight)
        }

        override fun computeHeight(mainActivity: MainActivity, width: Int, height: Int, statusBarHeight: Int): Int {
            // This adds 68 scaled pixels to the given height. At scale 2 that is 136 + height.
            return (68 * Density.scale).roundToInt() + height
        }

        override fun describeContents(): Int = 0

        /**
         * The entry carries no fields, so nothing is written. createFromParcel simply builds a new
         * entry, which is equivalent to the one that was saved.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        class BackStackEntryCreator : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val services = SupercellId.sharedServices
        // Listeners are added on attach and removed on detach, so they never outlive the
        // fragment's attachment. Both callbacks look views up through view?, so they do nothing
        // while no view exists.
        services.profileObservable.addListener(profileCallback)
        services.friendsObservable.addListener(friendRequestsCallback)
    }

    override fun onDetach() {
        super.onDetach()

        val services = SupercellId.sharedServices
        services.profileObservable.removeListener(profileCallback)
        services.friendsObservable.removeListener(friendRequestsCallback)
    }

    /**
     * When the fragment is not added, or the state is null, the callback does nothing.
     */
    private val profileCallback: (ProfileState?) -> Unit = { state ->
        if (isAdded && state != null) {
            state.profile.let { profile ->
                view?.findViewById<MyAvatarView?>(R.id.profile_image)?.let { MyAvatarView.bindImage(it, profile.profileImage) }
                // The displayed name falls back in order: the profile name, then the services'
                // default name, then the formatted scid, and finally the app account string.
                view?.findViewById<WidthAdjustingMultilineTextView?>(R.id.profile_name)?.text =
                        profile.name ?:
                        SupercellId.sharedServices.defaultName() ?:
                        profile.account.scid?.let(::formatScid) ?:
                        profile.account.appAccount?.account

                // When the profile has no QR code URL, or loadBitmap returns nothing, the QR image
                // is left as it is. The bitmap callback receives the fragment and looks the view
                // up again when it runs.
                profile.qrCodeURL?.let {
                    ImageLoader.loadBitmap(it)?.let { job ->
                        a_2.K(job, this) { fragment, bitmap -> fragment.view?.findViewById<ImageView>(R.id.qr_code)?.setImageBitmap(bitmap) }
                    }
                }
            }
        }
    }

    /**
     * A null value, or a Friends result with no left value, counts as zero invites, which hides
     * the badge.
     */
    private val friendRequestsCallback: (Either<Friends, *>?) -> Unit = { either ->
        val notificationsNum = either?.leftValue()?.receivedInvites?.size ?: 0

        view?.findViewById<TextView?>(R.id.friend_requests_notification)?.also {
            // The badge is shown only for a positive count. Its text is updated even when it is
            // hidden.
            it.visibility = if (notificationsNum > 0) View.VISIBLE else View.GONE
            it.text = notificationsNum.toString()
        }
        view?.findViewById<ImageView?>(R.id.add_friends_friend_requests_icon)?.also {
            // With a badge showing, the icon gets a 4-scaled-pixel end margin, which is 8 px at
            // scale 2. Without a badge the margin is reset to 0.
            val endMargin = if (notificationsNum > 0) (4 * Density.scale).roundToInt() else 0
            it.layoutParams = ViewExtensions.marginLayoutParams(it)?.apply { marginEnd = endMargin }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SupercellId.sharedServices.let { services ->
            val isSupercellIdSession = !services.isAccountMode
            // Show the game or account icon next to the player name
            requireView().findViewById<WidthAdjustingMultilineTextView?>(R.id.profile_name)?.let { nameView ->
                val iconNameRef = WeakReference(nameView)
                // A Supercell ID session loads the per-game app icon, while account mode loads the
                // account icon. Holding the name view through a WeakReference means the pending
                // load does not keep the view alive; if the view is gone, the result is dropped.
                services.assetLoader.loadAsset(if (isSupercellIdSession) "AppIcon_${services.gameInfo.game}.png" else "AccountIcon.png") { d, _ ->
                    iconNameRef.get()?.also {
                        val outValue = TypedValue()

                        it.context.resources.getValue(R.integer.id_icon_scale, outValue, true)
                        // id_icon_scale is read as a float resource and multiplies both icon
                        // dimensions.
                        val scale = outValue.float

                        // The loaded bitmap is wrapped in a new BitmapDrawable, so setting bounds
                        // does not change the drawable that was loaded. A result that is not a
                        // BitmapDrawable yields null, which clears the start drawable.
                        val drawable = (d as? BitmapDrawable)?.let { b ->
                            BitmapDrawable(it.context.resources, b.bitmap)
                        }
                        drawable?.bounds = if (isSupercellIdSession)
                            // The game icon is square and the account icon is wider. At
                            // Density.scale 2 with an icon scale of 1.0, these give 58×58 and
                            // 64×58 px.
                            Rect(0, 0, (Density.scale * 29 * scale).roundToInt(), (29 * Density.scale * scale).roundToInt())
                        else
                            Rect(0, 0, (32 * Density.scale * scale).roundToInt(), (29 * Density.scale * scale).roundToInt())

                        // The drawable is applied only after the name view has been laid out.
                        ViewExtensions.afterLaidOut(it) { nameView -> (nameView as TextView).setCompoundDrawablesRelative(drawable, null, null, null) }
                    }
                }
            }
        }

        requireView().findViewById<ImageButton?>(R.id.my_code_info_button)?.setOnClickListener { button ->
            val analytics = SupercellId.sharedServices.analytics
            analytics.trackEvent("In-game - Invite Friends", "click")
            // When a_2.l returns null for this fragment, the click only records the analytics
            // event.
            a_2.l(this)?.let { activity ->
                activity.showDialog(
                        InfoDialogFragment.Factory.newInstance(
                                ViewExtensions.frameOnScreen(button),
                                R.layout.my_code_info_dialog_content,
                                a_2.q(activity.resources)
                        ),
                        "popupDialog"
                )
            }
        }

        val context = view.context
        // When hasFeatureWithCameraPermission returns false, the scan row is hidden rather than
        // wired to ScanCodeFragment.
        if (CommonUtils.hasFeatureWithCameraPermission(context, "android.hardware.camera")) {
            requireView().findViewById<LinearLayout>(R.id.scan_friends_code).setOnClickListener {
                val analytics = SupercellId.sharedServices.analytics
                analytics.trackEvent("In-game - Invite Friends", "click")
                a_2.l(this)?.let { activity ->
                    activity.pushEntry(ScanCodeFragment.BackStackEntry(), null)
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.scan_friends_code).visibility = View.GONE
        }

        requireView().findViewById<LinearLayout>(R.id.share_invite).setOnClickListener {
            // Repeat taps are ignored once a chooser has been launched, until onStart clears the
            // flag.
            if (isSharing) return@setOnClickListener

            val services = SupercellId.sharedServices
            val analytics = services.analytics
            analytics.trackEvent("In-game - Invite Friends", "click")
            // Nothing is shared when there is no current profile or it has no universal link. In
            // that case isSharing stays false.
            services.profileObservable.value?.profile?.let { profile ->
                profile.universalLink?.let { universalLink ->
                    isSharing = true

                    a_2.l(this)?.let { activity ->
                        val componentName = activity.componentName
                        // This builds a plain-text ACTION_SEND intent that carries the calling
                        // package and activity under both the androidx and support-library extra
                        // keys.
                        val intent = Intent()
                                .setAction(Intent.ACTION_SEND)
                                .putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.packageName)
                                .putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.packageName)
                                .putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName)
                                .putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                                .setType("text/plain")
                        val shareTitleString = services.assetLoader.getString("account_invite_friends_share_title") ?: ""
                        val shareTextString = universalLink
                        // The share text is the universal link alone. The localized title is used
                        // only for the chooser.
                        intent.putExtra(Intent.EXTRA_TEXT, shareTextString as CharSequence)

                        if (Intent.ACTION_SEND_MULTIPLE == intent.action) {
                            intent.action = Intent.ACTION_SEND
                            intent.removeExtra(Intent.EXTRA_STREAM)
                        }

                        activity.startActivity(Intent.createChooser(intent, shareTitleString))
                    }
                }
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.friend_requests).setOnClickListener { _ ->
            val analytics = SupercellId.sharedServices.analytics
            analytics.trackEvent("In-game - Invite Friends", "click")
            a_2.l(this)?.let { mainActivity ->
                mainActivity.pushEntry(IngameFriendRequestsFragment.BackStackEntry(), null)
            }
        }

        // Both callbacks are run with the observables' current values so the screen is filled
        // immediately, instead of waiting for the first listener notification.
        profileCallback(SupercellId.sharedServices.profileObservable.value)
        friendRequestsCallback(SupercellId.sharedServices.friendsObservable.value)
        // getFriends is called after the view has been filled from the current friends value.
        SupercellId.sharedServices.friendsObservable.getFriends()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_ingame_add_friend, container, false)

    /**
     * The flag is set just before the share chooser is opened and cleared in onStart.
     */
    private var isSharing = false // prevent sharing screen being shown multiple times

    override fun onStart() {
        super.onStart()
        // Coming back to this screen, for example after the chooser closes, re-enables the share
        // row.
        isSharing = false

        SupercellId.sharedServices.analytics.trackScreenView("In-game - Invite Friends")
    }
}

package com.sellerex.id.ui

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.asset.LocalizedViewInflater
import app.backdrop.AnimatedBackgroundDrawable
import app.ui.util.StyledViewFactory
import app.ui.util.ViewImageFactory
import app.ui.util.afterLaidOut
import app.ui.util.marginLayoutParams
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.view.RootFrameLayout
import dialogs.PanelAnimationLauncher
import dialogs.PanelRevealAction
import dialogs.PanelTransition
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.sentry.android.ndk.a_2
import profileimage2.ImageCropListener
import java.lang.ref.WeakReference

/**
 * The SDK's activity: a panel with a head, a body and a navigation bar, whose fragments come from
 * the entries of its back stack. The host opens it through SupercellId.present with the
 * PresentationInfo of the first screen.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_PRESENTATION_INFO = "presentationInfo"

        @JvmField
        var activityRef: WeakReference<MainActivity> = WeakReference(null)

        val activeInstance: MainActivity?
            get() = activityRef.get()

        /** Set from the remote configuration: every presentation then shows the maintenance screen. */
        var isMaintenanceMode = false

        fun getBackStack(activity: MainActivity): BackStack = activity.backStack

        // login: the login flow's entries
        fun createLoginEntry(details: com.sellerex.id.IdLoginDetails?, forced: Boolean): FlowFragment.BackStackEntry =
                com.sellerex.id.ui.login.LoginFlowFragment.BackStackEntry(details, forced)

        /** Without details, a login left pending (its PIN mailed) goes on where it stopped. */
        fun createLoginEntryWithDefaults(activity: MainActivity, details: com.sellerex.id.IdLoginDetails? = null, isForcedLogin: Boolean = false) =
                createLoginEntry(details ?: com.sellerex.id.SupercellId.pendingLogin, isForcedLogin)

        // register: the registration flow's entry
        /** Without details, a registration left pending (its PIN mailed) goes on at the PIN page. */
        fun createRegistrationEntry(details: com.sellerex.id.IdPendingRegistration?): FlowFragment.BackStackEntry =
                com.sellerex.id.ui.register.RegisterFlowFragment.BackStackEntry(details ?: com.sellerex.id.SupercellId.pendingRegistration)

        // panel: the layout calls of the listeners that hold only the activity
        fun updateHeadSize(activity: MainActivity) = activity.updateHeadSize()

        fun updatePanelMargins(activity: MainActivity) = activity.updatePanelMargins()

        // young: the trusted-adult info popup of the young-player pages
        fun showTrustedAdultInfo(activity: MainActivity) = activity.showDialog(
                dialogs.ConfirmationDialog.Builder("young_player_register_trusted_adult_info_v2", null, null).build(), "popupDialog")
    }

    private lateinit var backStack: BackStack

    val backStackSize: Int
        get() = backStack.entries.size

    /** The system window insets last seen by the root layout. */
    var headBounds: Rect? = null
    var leftInset = 0
    var topInset = 0
    var headHeight: Float? = null
    var headWidth: Float? = null
    val headShadowWidth: Int
        get() = resources.getDimensionPixelSize(R.dimen.head_shadow_width)

    var showAnimator: Animator? = null
    var hideAnimator: Animator? = null

    /** Whoever waits for the crop screen's bitmap. */
    val keyListeners: MutableMap<ImageCropListener, Int> = LinkedHashMap()

    private var dismissing = false

    /** Every layout of the SDK's screens and dialogs goes through its inflation interceptors. */
    override fun attachBaseContext(newBase: Context) {
        ViewPump.init(ViewPump.builder().addInterceptor(StyledViewFactory()).addInterceptor(LocalizedViewInflater())
                .addInterceptor(ViewImageFactory()).build())
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityRef = WeakReference(this)
        setContentView(R.layout.activity_main)
        backStack = BackStack(this, supportFragmentManager, ::onBackStackChanged)
        // The fragments come back with the activity; their entries are restored beside them.
        val saved = savedInstanceState?.getParcelableArrayList<BackStack.Entry>("backStack")
        if (saved != null) {
            backStack.entries = saved
            onBackStackChanged()
        }
        if (saved == null) showPresentation(intent)
        setUpPanel(saved != null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("backStack", backStack.entries)
    }

    override fun onBackPressed() {
        popBackOrDismiss()
    }

    /** The panel shows once the stack has an entry. */
    private fun onBackStackChanged() {
        findViewById<View>(R.id.panel).visibility = if (backStack.entries.isEmpty()) View.INVISIBLE else View.VISIBLE
        // Once the panel has a layout, it animates from there to the new top entry's.
        if (headHeight != null || headWidth != null) {
            layOutPanel()
            PanelAnimationLauncher(this)(findViewById<FrameLayout>(R.id.panel))
        }
    }

    /** Replaces the whole stack with [entries]; the last one shows. */
    fun setStack(vararg entries: BackStack.Entry) {
        if (supportFragmentManager.isStateSaved) return
        val oldEntries = backStack.entries
        backStack.entries = arrayListOf(*entries)
        BackStack.replace(backStack, oldEntries, backStack.entries, true, true)
    }

    fun pushEntry(entry: BackStack.Entry, transition: BackStack.Transition?) {
        backStack.push(entry, transition)
    }

    /** Puts [entry] in place of the top entry. */
    fun addEntry(entry: BackStack.Entry) {
        backStack.replaceTop(entry)
    }

    /** Goes back to the entry below the top one. */
    fun popBackStack() {
        if (supportFragmentManager.isStateSaved) return
        val oldEntries = backStack.entries
        backStack.entries = ArrayList(oldEntries.dropLast(1))
        BackStack.replace(backStack, oldEntries, backStack.entries, false, true)
    }

    /** Goes back one entry, or closes the SDK from its first one. */
    fun popBackOrDismiss() {
        if (backStack.entries.size > 1) {
            popBackStack()
        } else {
            dismiss()
        }
    }

    override fun onDestroy() {
        if (activityRef.get() == this) {
            activityRef = WeakReference(null)
        }
        super.onDestroy()
    }

    /** Closes the SDK: the panel fades out and the activity finishes without a window animation. */
    fun dismiss() {
        if (dismissing) return
        dismissing = true
        val panel = findViewById<View>(R.id.panel)
        panel.animate().alpha(0f).setDuration(200).withEndAction {
            finish()
            overridePendingTransition(0, 0)
        }.start()
    }

    /** The top of the panel in the vertical layout: below the top inset. */
    fun computePanelTop(): Int {
        val root = findViewById<View>(R.id.root_layout)
        return root.height - topInset
    }

    // auth: the first screen for the PresentationInfo that the host presents
    /** present() opens the activity with SINGLE_TOP, so a later presentation arrives here. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showPresentation(intent)
    }

    /** Makes the presented screen the stack's root; other cases keep the stack as it is. */
    private fun showPresentation(intent: Intent) {
        // While remote configuration sets maintenance, every presentation opens the maintenance screen.
        isMaintenanceMode = com.sellerex.id.SupercellId.getRemoteConfigurationBoolean(app.ui.util.RemoteConfigKey.MAINTENANCE)
        if (isMaintenanceMode) return setStack(MaintenanceModeFragment.BackStackEntry())
        when (val info = intent.getParcelableExtra<PresentationInfo>(EXTRA_PRESENTATION_INFO)) {
            PresentationInfo.Login, PresentationInfo.Connect -> com.sellerex.id.SupercellId.enterProfileState(this)
            PresentationInfo.ProfileSelector -> setStack(com.sellerex.id.ui.profileselector.ProfileSelectorFragment.BackStackEntry())
            is PresentationInfo.Chat -> setStack(com.sellerex.id.ui.ingamechat.ChatFragment.BackStackEntry(info.feedId))
            PresentationInfo.FriendRequests -> setStack(com.sellerex.id.ui.ingame.friendrequests.IngameFriendRequestsFragment.BackStackEntry())
            is PresentationInfo.InviteToPlay -> setStack(com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment.BackStackEntry(info.type, info.payload))
            PresentationInfo.Messages -> setStack(com.sellerex.id.ui.messages.MessagesFragment.BackStackEntry())
            PresentationInfo.IngameFriends -> setStack(com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment.BackStackEntry())
            PresentationInfo.AddFriends -> setStack(com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment.BackStackEntry())
            is PresentationInfo.PublicProfile -> setStack(com.sellerex.id.ui.publicprofile.PublicProfileFragment.BackStackEntry(info.id, info.account, info.displayName, info.image, null, false, null))
            else -> Unit
        }
    }

    // register: error dialogs, and the pages that wait on them
    private val dialogAttachListeners = ArrayList<dialogs.DialogAttachListener>()
    private val dialogListeners = ArrayList<dialogs.DialogListener>()

    fun addListener(listener: dialogs.DialogAttachListener) {
        dialogAttachListeners.add(listener)
    }

    fun removeListener(listener: dialogs.DialogAttachListener) {
        dialogAttachListeners.remove(listener)
    }

    fun addDialogListener(listener: dialogs.DialogListener) {
        dialogListeners.add(listener)
    }

    fun removeDialogListener(listener: dialogs.DialogListener) {
        dialogListeners.remove(listener)
    }

    /** Called by a dialog once it is dismissed. */
    fun notifyDialogListeners(dialog: dialogs.BaseDialogFragment) {
        dialogListeners.toList().forEach { it.onDialogDismissed(dialog) }
    }

    /** Shows [dialog]; pages that disabled their buttons while waiting hear of it. Skipped once the state is saved. */
    fun showDialog(dialog: dialogs.BaseDialogFragment, tag: String) {
        if (supportFragmentManager.isStateSaved) return
        dialog.show(supportFragmentManager, tag)
        dialogAttachListeners.toList().forEach { it.onAttach(dialog) }
    }

    fun showError(e: Exception, onDismiss: (() -> Unit)? = null) =
        showError(com.sellerex.id.util.NormalizedError.fromException(e), onDismiss)

    fun showErrorMessage(key: String, onDismiss: (() -> Unit)? = null) =
        showError(com.sellerex.id.util.NormalizedError.fromErrorKey(key), onDismiss)

    private fun showError(error: com.sellerex.id.util.NormalizedError, onDismiss: (() -> Unit)?) {
        val dialog = dialogs.ErrorDialogFragment.newInstance(error)
        onDismiss?.let { dialog.dismissListener = { _ -> it() } }
        showDialog(dialog, "popupDialog")
    }

    // home: the entries on the stack, bottom first
    val backStackEntries: List<BackStack.Entry> get() = backStack.entries

    // panel: head, body and navigation laid out in the panel from the top entry and the system window insets
    /** The panel's backdrop: gradient, bubbles and the entry's logo, under a white cover where the entry hides them. */
    val backgroundDrawable: AnimatedBackgroundDrawable by lazy { AnimatedBackgroundDrawable(this) }

    /** The top entry's head offset; the upright panel rounds the top corners of its backdrop by it. */
    var headTopOffset = 0f

    /** The panel gets its backdrop and follows the insets; once laid out it slides in, or shows at once when restored. */
    private fun setUpPanel(restored: Boolean) {
        findViewById<FrameLayout>(R.id.panel).background = backgroundDrawable
        val root = findViewById<RootFrameLayout>(R.id.root_layout)
        root.insetsListeners.add(object : RootFrameLayout.InsetsListener {
            override fun onInsetsChanged(insets: Rect) {
                leftInset = insets.left
                topInset = insets.top
            }
        })
        root.insetsListeners.add(RootInsetsListener(this))
        val show = if (restored) PanelRevealAction(this) else PanelTransition(this)
        // The slide needs the head's measure to grow the head to.
        root.afterLaidOut {
            layOutPanel()
            show(it)
        }
    }

    /**
     * Beside the head the panel keeps clear of the left inset, below it of the top inset; a tablet's panel has its
     * own width, or the whole root's under a dimmed entry.
     */
    fun updatePanelMargins() {
        val panel = findViewById<FrameLayout>(R.id.panel)
        panel.marginLayoutParams?.let {
            if (a_2.q(resources) || a_2.s(resources)) it.leftMargin = leftInset
            if (!a_2.q(resources)) it.topMargin = topInset
        }
        if (a_2.s(resources)) {
            panel.layoutParams.width = if (backStack.lastEntry()?.isDimmed() == true) findViewById<View>(R.id.root_layout).width
                    else resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
        }
        if (!a_2.q(resources)) backgroundDrawable.setCornerRadius(headTopOffset)
        panel.requestLayout()
    }

    /** Gives the head the top entry's size at once. */
    fun updateHeadSize() {
        if (!layOutPanel()) return
        val head = findViewById<FrameLayout>(R.id.head)
        if (a_2.q(resources)) {
            head.layoutParams.width = headWidth!!.toInt() + headShadowWidth
            head.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            head.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            head.layoutParams.height = headHeight!!.toInt()
        }
        head.requestLayout()
    }

    /**
     * Measures the top entry's head: its height where the panel stands upright, its width in landscape, where it runs
     * down the start side and its shadow falls on the body. The body goes below or beside it, the navigation over its
     * top. False while the stack is empty or the root has no size yet.
     */
    private fun layOutPanel(): Boolean {
        val entry = backStack.lastEntry() ?: return false
        val root = findViewById<RootFrameLayout>(R.id.root_layout)
        if (root.width == 0) return false
        val bottomInset = root.systemWindowInsets.bottom
        val body = findViewById<FrameLayout>(R.id.body)
        val navigation = findViewById<FrameLayout>(R.id.navigation)
        // The panel already sits below the top inset and beside the left one.
        if (a_2.q(resources)) {
            val width = entry.computeWidth(this, root.width - leftInset, 0, root.systemWindowInsets.right)
            headWidth = width.toFloat()
            headTopOffset = entry.getHeadOffset(this, root.height, topInset, bottomInset).toFloat()
            body.marginLayoutParams?.apply { topMargin = 0; bottomMargin = 0; marginStart = width }
            navigation.layoutParams.width = width
        } else {
            val height = entry.computeHeight(this, computePanelTop(), 0, bottomInset)
            headHeight = height.toFloat()
            headTopOffset = entry.getHeadOffset(this, computePanelTop(), 0, bottomInset).toFloat()
            body.marginLayoutParams?.apply { topMargin = height; bottomMargin = 0; marginStart = 0 }
            navigation.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Assigning the params back is what makes the view resolve and apply the new start margin.
        body.layoutParams = body.layoutParams
        navigation.requestLayout()
        return true
    }

    // settings: a popup with its own layout under a title, a text and one button
    /** Shows [layoutId] in a popup; [view] gets the popup's view once made, [negativeButton] runs on the button before it closes. */
    fun showPopupDialog(layoutId: Int, title: String, description: String, positiveButton: String,
                        view: ((dialogs.BaseDialogFragment, View) -> Unit)? = null, negativeButton: (() -> Unit)? = null) {
        val dialog = dialogs.CustomDialogFragment()
        dialog.arguments = Bundle().apply {
            putInt("custom_view", layoutId)
            putString("title", title)
            putString("text", description)
            putString("button", positiveButton)
        }
        dialog.viewCreatedCallback = view
        dialog.confirmCallback = negativeButton
        showDialog(dialog, "popupDialog")
    }

    // games: asks before a season pass of [game] goes to the friend [name]; [onConfirm] runs on OK
    fun confirmDonation(game: String, name: String, gameName: String, onConfirm: () -> Unit) {
        val builder = dialogs.ConfirmationDialog.Builder("account_donate_confirm_heading",
                "account_donate_confirm_btn_confirm", "account_donate_confirm_btn_cancel")
        builder.subtitle = "account_donate_confirm_description_${game}_season_pass"
        builder.titleStringPair = "game" to gameName
        builder.textStringPair = "name" to name
        val dialog = builder.build()
        dialog.onOkClick = { onConfirm() }
        showDialog(dialog, "popupDialog")
    }
}

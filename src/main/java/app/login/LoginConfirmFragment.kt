/*
 * Renders the confirmation page in one of two states, chosen by the parent's bound flag, and
 * handles its cancel and confirm buttons. refreshViews fills every widget through findCachedView,
 * which remembers findViewById results in viewCache until onTabDeselected clears them.
 * onViewCreated registers the page as a main-activity listener and, for token flows, as an
 * observer of stateObservable, so state changes re-render it. onDestroyView removes both
 * registrations. Each button click disables both buttons until onAttach re-enables them. Confirm
 * either loads a bound token-flow account directly or calls loginConfirm, whose outcome goes to
 * LoginResultAction or ShowConfirmErrorAction.
 */
package app.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.asset.textViewCallbacks
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextWithParams
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.tokenlogin.TokenLoginFlowFragment
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.findMainActivity
import io.sentry.android.ndk.observe
import java.util.Observer

/**
 * Confirmation page of the login flow; shows either a loading state or a connect-game state,
 * depending on the parent's bound flag.
 */
class LoginConfirmFragment : BaseLoginFragment(), DialogAttachListener {
    override fun onTabSelected() {
        // Only resolves the analytics service; nothing is logged for this page.
        SupercellId.sharedServices.analytics
    }

    /**
     * Re-renders from the parent's current bound flag and connected system.
     */
    override fun onReset() {
        refreshViews()
    }

    /**
     * Null until the first findCachedView call creates it; holds only non-null views of the
     * current view hierarchy.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Kept in a field so that deleteObserver in onDestroyView gets the same instance that
     * addObserver registered; both arguments are ignored because every change triggers a full
     * refresh.
     */
    private val stateObserver = Observer { _, _ -> refreshViews() }

    /**
     * A cache hit returns the stored view; a miss asks the fragment's view and stores only a
     * non-null result. A lookup made before the view exists returns null and is retried on the
     * next call.
     */
    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }
    }

    /**
     * Sets visibility first and then fills texts and images for the bound (load game) or unbound
     * (connect game) state.
     */
    fun refreshViews() {
        findCachedView(R.id.subtitleTextView)?.let {
            // A missing loginFragment counts as not bound in every check below.
            it.visibility = if (loginFragment?.bound ?: false) View.VISIBLE else View.GONE
        }
        findCachedView(R.id.gameAccountContainer)?.let {
            it.visibility = if (loginFragment?.bound ?: false) View.GONE else View.VISIBLE
        }

        findCachedView(R.id.infoTextView)?.let {
            it.visibility = if (loginFragment?.bound ?: false) View.GONE else View.VISIBLE
        }

        if (loginFragment?.bound ?: false) {
            (findCachedView(R.id.illustrationImageView) as ImageView?)
                    ?.setImageKey("login_confirm_load_game_illustration.png", true)

            (findCachedView(R.id.titleTextView) as TextView?)?.setTextKey("log_in_load_game_heading", null)

            (findCachedView(R.id.subtitleTextView) as TextView?)?.setTextKey("log_in_load_game_description", null)

            (findCachedView(R.id.cancelButton) as TextView?)?.setTextKey("log_in_load_game_btn_cancel", null)

            (findCachedView(R.id.okButton) as TextView?)?.setTextKey("log_in_load_game_btn_confirm", null)
        } else {
            // With no connected system, the game comes from gameConfig; for game "x" the icon key
            // becomes "AppIcon_x.png" and the level key "player_level_info_x".
            val system = connectedSystem
            val game = system?.game ?: SupercellId.sharedServices.gameConfig.game

            (findCachedView(R.id.illustrationImageView) as ImageView?)
                    ?.setImageKey("login_confirm_connect_game_illustration.png", true)

            (findCachedView(R.id.titleTextView) as TextView?)?.setTextKey("log_in_connect_game_heading", null)

            (findCachedView(R.id.systemImageView) as ImageView?)?.setImageKey("AppIcon_$game.png", true)

            (findCachedView(R.id.systemNameLabel) as TextView?)
                    ?.setTextKey(SupercellId.sharedServices.gameConfig.gameLocalizedNameKey, null)

            // Falls back to gameConfig's nickname when there is no connected system or it has no
            // nickname.
            val nickname = system?.nickname ?: SupercellId.sharedServices.gameConfig.gameAccountNickname

            (findCachedView(R.id.systemNicknameLabel) as TextView?)?.text = nickname
            // A blank nickname hides its label and, in the check below, the level label too.
            findCachedView(R.id.systemNicknameLabel)?.let {
                it.visibility = if (nickname.isBlank()) View.GONE else View.VISIBLE
            }

            // Holds the level as a single string, or null when there is no system or no level.
            val staticTexts: Iterable<String>? = system?.level?.let { listOf(it.toString()) }
            // Undoes what the other branch sets: the label leaves textViewCallbacks, its text is
            // cleared and it is hidden.
            if (nickname.isBlank() || staticTexts == null) {
                (findCachedView(R.id.systemLevelLabel) as TextView?)?.let { textViewCallbacks.remove(it) }
                (findCachedView(R.id.systemLevelLabel) as TextView?)?.text = null
                findCachedView(R.id.systemLevelLabel)?.let { it.visibility = View.GONE }
            } else {
                // Parameters are keyed by 1-based position, so level 12 becomes {"1" to "12"}.
                val levelParamText = staticTexts
                        .mapIndexed { index, text -> (index + 1).toString() to text }
                        .toMap()
                (findCachedView(R.id.systemLevelLabel) as TextView?)
                        ?.setTextWithParams("player_level_info_$game", levelParamText)
                findCachedView(R.id.systemLevelLabel)?.let { it.visibility = View.VISIBLE }
            }

            (findCachedView(R.id.contactDetailLabel) as TextView?)?.text = loginEmail

            (findCachedView(R.id.infoTextView) as TextView?)?.setTextKey("log_in_connect_game_label", null)

            (findCachedView(R.id.cancelButton) as TextView?)?.setTextKey("log_in_connect_game_btn_cancel", null)

            (findCachedView(R.id.okButton) as TextView?)?.setTextKey("log_in_connect_game_btn_confirm", null)
        }
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_confirm_page, container, false)
    }

    /**
     * Reverses the registrations made in onViewCreated. onTabDeselected then empties viewCache, so
     * views from the destroyed hierarchy are not returned once a new view is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        findMainActivity()?.removeListener(this)
        (loginFragment as? TokenLoginFlowFragment)?.stateObservable?.deleteObserver(stateObserver)
        onTabDeselected()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers with the main activity so onAttach is called back here.
        findMainActivity()?.addListener(this)
        // The token flow answers tokenLogin.validate after this page shows.
        (loginFragment as? TokenLoginFlowFragment)?.stateObservable?.addObserver(stateObserver)

        // Renders before the click listeners are set; the listeners below look up views through
        // the same cache.
        refreshViews()

        // The `!!` lookups throw if the layout lacks either button. Disabling both buttons blocks
        // a second tap while the pending login is cleared and the page closes.
        findCachedView(R.id.cancelButton)!!.setOnClickListener {
            findCachedView(R.id.okButton)!!.isEnabled = false
            findCachedView(R.id.cancelButton)!!.isEnabled = false
            SupercellId.clearPendingLogin()
            findMainActivity()?.popBackOrDismiss()
        }

        // Both buttons stay disabled until onAttach re-enables them.
        findCachedView(R.id.okButton)!!.setOnClickListener {
            findCachedView(R.id.okButton)!!.isEnabled = false
            findCachedView(R.id.cancelButton)!!.isEnabled = false
            // The token flow loads a bound game with its validated token; an unbound game is connected below, as the email login's.
            val tokenFlow = loginFragment as? TokenLoginFlowFragment
            val token = tokenFlow?.scidToken
            // The direct path needs all three: a token flow, a non-null scidToken and bound set to
            // true.
            if (tokenFlow != null && token != null && tokenFlow.bound) {
                SupercellId.loadAccount(loginEmail, token, isRememberEnabled)
                SupercellId.dismiss()
                // Returning here skips the loginConfirm call below.
                return@setOnClickListener
            }
            // The pin is "" when there is no loginFragment or no pin. LoginResultAction receives
            // the ScidToken and ShowConfirmErrorAction the Exception, each with this fragment as
            // receiver.
            SupercellId.sharedServices.loginService
                    .loginConfirm(loginEmail, loginFragment?.pin ?: "", isLoginBusy)
                    .observe(this, LoginResultAction, ShowConfirmErrorAction)
        }
    }

    /**
     * Re-enables both buttons that a click disabled, so the user can act again. Requires the view
     * to exist, because of the `!!` lookups.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        findCachedView(R.id.okButton)!!.isEnabled = true
        findCachedView(R.id.cancelButton)!!.isEnabled = true
    }

    /**
     * Drops cached views; the next findCachedView call looks them up again.
     */
    override fun onTabDeselected() {
        viewCache?.clear()
    }
}

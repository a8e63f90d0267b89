/*
 * Builds the general account settings page: it fills labels from the shared profile state, wires
 * each button to a dialog, a navigation entry or an external link, and sends switch changes to the
 * server. Profile display is event-driven: onResume registers profileObserver and seeds both
 * privacy switches from the current state, and onPause removes the observer, so the listener lives
 * only while the page is resumed. All click handlers are attached once in onViewCreated and read
 * the profile state at click time rather than caching it. The two PromiseHolder fields own the
 * pending switch requests, and on failure they put the switch back to the server's stored value.
 */
package app.profile

import app.elsato.ChangeElsaToDialog
import app.elsato.ProtectionAction
import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import app.id.model.SetProfileResponse
import changeemail.ChangeEmailDialogFragment
import changeemail.ContactSupportDialogFragment
import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.IdDeactivateElsaToDetails
import com.sellerex.id.IdEnableElsaToDetails
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.changeemail.ChangeEmailFlowFragment
import com.sellerex.id.ui.deactivateaccountprotection.DeactivateElsaToFlowFragment
import com.sellerex.id.ui.enableaccountprotection.EnableElsaToFlowFragment
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.view.Switch
import dialogs.ButtonChoice
import dialogs.LogoutDialogFragment
import dialogs.TabAwareFragment
import io.sentry.android.ndk.a_2
import app.profile2.ProfileRepository
import app.profile2.ProfileState
import strings.maskEmail
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextWithParams
import app.functional.TripleArgAction
import app.ui.util.PromiseHolder
import app.ui.util.RemoteConfigKey
import java.net.MalformedURLException
import java.net.URL
import java.util.Date

class SettingsGeneralFragment : TabAwareFragment() {

    /**
     * Inflates without attaching to the container; the click handlers are wired later in
     * onViewCreated against this root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings_general_page, container, false)
    }

    /**
     * Rebuilds the labels on every profile state change; the privacy switches are not touched
     * here, only in onResume and in the updaters' failure handlers.
     */
    private val profileObserver: (ProfileState?) -> Unit = observer@{ state ->
        // Only update while the fragment has a view.
        if (this.view == null || state == null) return@observer

        // Shows the masked email when there is one, otherwise the app account; with neither, the
        // text becomes null and the view shows empty.
        requireView().findViewById<TextView>(R.id.tag_text_view)
                .text = state.profile.email?.let { maskEmail(it) }
                ?: state.profile.account.appAccount?.account

        requireView().findViewById<TextView>(R.id.nickname_text_view).text = state.profile.name

        val changeNameButton = requireView().findViewById<Button>(R.id.change_name_button)
        // The name button is blue once the current time is at or past nameChangeAllowed and gray
        // before it; this colour only reflects the last observed state, so the click handler
        // checks the date again.
        val titleColor = changeNameButton.context.getColor(
                when (Date().compareTo(state.profile.nameChangeAllowed) >= 0) {
                    true -> R.color.text_blue
                    false -> R.color.gray80
                }
        )
        changeNameButton.setTextColor(titleColor)

        val elsaTo = state.profile.elsaTo

        // The protection section needs both the config check to be false and the remote flag to be
        // true; if either fails, the whole block is hidden and its contents are left as they were.
        val isAccountRecoverySupported = SupercellId.sharedServices.config.isDorbeVel()
            .not() && SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.SHOW_ACCOUNT_PROTECTION)
        if (isAccountRecoverySupported) {
            // A non-null elsaTo means protection is active, so the label shows the remaining code
            // count and the button offers a reset instead of activation.
            if (elsaTo != null) {
                requireView().findViewById<ImageView>(R.id.account_recovery_icon)
                    .setImageKey("account_protection_icon_enabled.png", true)
                requireView().findViewById<TextView>(R.id.account_recovery_label)
                    .setTextWithParams(
                        "account_settings_account_protection_enabled",
                        mapOf(
                            "codes" to elsaTo.remainingCodes.toString(),
                            "phone number" to (elsaTo.value.takeIf { elsaTo.type == "PHONE" } ?: "-")
                        )
                    )
                requireView().findViewById<Button>(R.id.account_recovery_button)
                    .setTextKey("account_settings_account_protection_btn_reset", null)
            } else {
                requireView().findViewById<ImageView>(R.id.account_recovery_icon)
                    .setImageKey("account_protection_icon_disabled.png", true)
                requireView().findViewById<TextView>(R.id.account_recovery_label)
                    .setTextKey("account_settings_account_protection_disabled", null)
                requireView().findViewById<Button>(R.id.account_recovery_button)
                    .setTextKey("account_settings_account_protection_btn_activate", null)
            }
            requireView().findViewById<LinearLayout>(R.id.accountRecoveryView).isVisible = true
        } else {
            requireView().findViewById<LinearLayout>(R.id.accountRecoveryView).isVisible = false
        }
    }

    /**
     * Success needs no action because the switch already shows the new value; the failure handler
     * reports the error and undoes the user's toggle.
     */
    private val onlineStatusUpdater =
            PromiseHolder<SetProfileResponse>({ }) {
                a_2.l(this)?.showError(it, null)
                // Only a FromServer state counts as known; a null or any other state resolves to
                // false, which leaves the switch unchecked.
                val currentStatus = (SupercellId.sharedServices.profileState().value as? ProfileState.FromServer)?.profile?.let { profile ->
                    !profile.forcedOfflineStatus
                } ?: false
                view?.findViewById<Switch>(R.id.onlineStatusSwitch)?.isChecked = currentStatus
            }

    /**
     * Same pattern as onlineStatusUpdater, but it restores the friend-request switch from
     * blockIncomingFriendRequests.
     */
    private val friendRequestsUpdater =
            PromiseHolder<SetProfileResponse>({ }) {
                a_2.l(this)?.showError(it, null)
                val currentStatus = (SupercellId.sharedServices.profileState().value as? ProfileState.FromServer)?.profile?.let { profile ->
                    !profile.blockIncomingFriendRequests
                } ?: false
                view?.findViewById<Switch>(R.id.receiveFriendRequestsSwitch)?.isChecked = currentStatus
            }

    /**
     * Removing the listener before the pause completes keeps the observer from running while the
     * page is not resumed; it must stay paired with the add in onResume.
     */
    override fun onPause() {
        SupercellId.sharedServices.profileState().removeListener(profileObserver)
        super.onPause()
    }

    /**
     * The listener is added first, and then the switches are set from whatever state is already
     * cached, because the observer never sets them.
     */
    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.profileState().addListener(profileObserver)
        // With no cached state, or a state without a profile, the switches keep their current
        // positions.
        SupercellId.sharedServices.profileState().value?.let { state ->
            state.profile?.let {
                requireView().findViewById<Switch>(R.id.onlineStatusSwitch)
                    .isChecked = !it.forcedOfflineStatus
                requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch)
                    .isChecked = !it.blockIncomingFriendRequests
            }
        }
    }

    /**
     * Logs the settings click before running the help action chosen in onViewCreated.
     */
    class HelpClickListener(
            val action: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")
            action()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The version label joins the version string and the config suffix with a space, even when
        // the suffix is empty.
        requireView().findViewById<TextView>(R.id.versionLabel).text =
                "Version ${SupercellId.versionString} ${SupercellId.sharedServices.config.versionSuffix}"
        requireView().findViewById<TextView>(R.id.contact_detail_label).text = SupercellId.sharedServices.currentEmail()

        // Opens the profile selector as a new back-stack entry.
        requireView().findViewById<View>(R.id.switchAccountButton)
            .setOnClickListener {
                Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")
                a_2.l(this)?.pushEntry(ProfileSelectorFragment.BackStackEntry(true, true), null)
            }
        requireView().findViewById<View>(R.id.logOutButton)
            .setOnClickListener {
                Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")
                // Reuses any existing argument bundle and adds the localization keys that the
                // logout dialog reads for its texts.
                a_2.l(this)?.showDialog(
                        LogoutDialogFragment().apply {
                            this.arguments = (this.arguments ?: Bundle()).apply {
                                putString("titleKey", "account_confirm_heading")
                                putString("textKey", "account_confirm_description")
                                putString("okButtonKey", "account_confirm_btn_confirm")
                                putString("cancelButtonKey", "account_confirm_btn_cancel")
                            }
                            // SettingsClickLogger runs when the user confirms the logout.
                            this._onConfirm = SettingsClickLogger
                        },
                        "popupDialog"
                )
            }

        requireView().findViewById<Button>(R.id.change_name_button)
            .setOnClickListener {
                // The profile is read again at click time, so a name change unlocked after the
                // last observer update is still allowed.
                val profile: IdProfile? = SupercellId.sharedServices.profileState().value?.profile

                if (profile != null && (Date().compareTo(profile.nameChangeAllowed) >= 0)) {
                    Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")

                    a_2.l(this)?.let { activity ->
                        val dialog = NicknameDialog().also {
                            profile.name?.let { name ->
                                it.arguments = Bundle().apply {
                                    this.putString("currentNicknameKey", name)
                                }
                            }
                        }
                        activity.showDialog(dialog, "popupDialog")
                        // The callback is set after the dialog is shown; it acts only on a
                        // positive choice that carries a nickname, and any other outcome is
                        // ignored.
                        dialog.callback = TripleArgAction { _, result, nick ->
                            if (result == ButtonChoice.POSITIVE && nick != null) {
                                Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Edit nickname dialog", "click")

                                // The nickname update is handed to a_2.h together with
                                // ShowErrorFunction.
                                a_2.h(
                                        SupercellId.sharedServices.profileState().updateProfile(name = nick),
                                        a_2.l(this),
                                        ShowErrorFunction
                                )
                            }
                        }
                    }
                } else {
                    // The user is told the nickname cannot be changed yet, either while
                    // nameChangeAllowed is still in the future or when no profile is loaded.
                    a_2.l(this)?.showErrorMessage(
                            "cannot_change_nickname", null
                    )
                }
            }

        // The email change entry is shown only when the EMAIL_CHANGE remote flag is set.
        val changeEmailButton = requireView().findViewById<Button>(R.id.change_email_button)
        changeEmailButton.visibility = if (SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.EMAIL_CHANGE))
            View.VISIBLE
        else
            View.GONE
        changeEmailButton.setOnClickListener {
            Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")
            // Without a current email the click is logged but does nothing more.
            val currentEmail = SupercellId.sharedServices.currentEmail() ?: return@setOnClickListener
            a_2.l(this)?.let { activity ->
                val dialog = ChangeEmailDialogFragment().also {
                    it.arguments = Bundle().apply {
                        putString("currentEmailKey", currentEmail)
                    }
                }
                activity.showDialog(dialog, "popupDialog")
                // The lambda's currentEmail parameter shadows the outer value, so the details
                // carry the email the dialog returns.
                dialog.callback = { _, decision, currentEmail, newEmail ->
                    if (decision == ButtonChoice.POSITIVE && newEmail != null) {
                        val details = IdChangeEmailDetails(currentEmail, newEmail)

                        // The pending change is stored on the shared object before the flow is
                        // pushed, so it is available to the flow screen.
                        SupercellId.pendingEmailChange = details
                        a_2.l(this)?.pushEntry(
                            ChangeEmailFlowFragment.BackStackEntry(details),
                            null
                        )
                    } else
                        a_2.l(this)
                            ?.showDialog(ContactSupportDialogFragment(), "popupDialog")
                }
            }
        }

        // Active protection plus the deactivate flag opens a choice dialog; in every other case
        // the button goes straight into the enable flow, which also acts as a reset when
        // protection is on but deactivation is disabled.
        requireView().findViewById<Button>(R.id.account_recovery_button)
            .setOnClickListener {
                Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")
                val elsaTo = SupercellId.sharedServices.profileState().value?.profile?.elsaTo

                if (elsaTo != null &&
                        SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.ACCOUNT_PROTECTION_DEACTIVATE_ENABLED)) {
                    a_2.l(this)?.let { activity ->
                        val dialog = ChangeElsaToDialog()
                        activity.showDialog(dialog, "popupDialog")
                        // RESET and DEACTIVATE both need the current email and silently do nothing
                        // without one; CANCEL just closes.
                        dialog.actionCallback = { _, decision ->
                            when (decision) {
                                ProtectionAction.RESET -> {
                                    (SupercellId.sharedServices.currentEmail())?.let {
                                        a_2.l(this)?.pushEntry(
                                                EnableElsaToFlowFragment.BackStackEntry(
                                                        IdEnableElsaToDetails(it)
                                                ),
                                                null
                                        )
                                    }
                                }
                                ProtectionAction.DEACTIVATE -> {
                                    (SupercellId.sharedServices.currentEmail())?.let {
                                        a_2.l(this)?.pushEntry(
                                                DeactivateElsaToFlowFragment.BackStackEntry(
                                                        IdDeactivateElsaToDetails(it, null, null)
                                                ),
                                                null
                                        )
                                    }
                                }
                                // Declining in the dialog has no side effect.
                                ProtectionAction.CANCEL -> Unit
                            }
                        }
                    }
                } else {
                    (SupercellId.sharedServices.currentEmail())?.let {
                        a_2.l(this)?.pushEntry(
                                EnableElsaToFlowFragment.BackStackEntry(
                                        IdEnableElsaToDetails(it)
                                ),
                                null
                        )
                    }
                }
            }

        // Opens the tutorial as a back-stack entry, passing false.
        view.findViewById<FrameLayout>(R.id.infoButtonSupercellId).setOnClickListener {
            Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")
            a_2.l(this)?.pushEntry(
                    TutorialFragment.BackStackEntry(false),
                    null
            )
        }

        // Opens the FAQ as a back-stack entry, passing true.
        view.findViewById<FrameLayout>(R.id.infoButtonFaq).setOnClickListener {
            Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")
            a_2.l(this)?.pushEntry(
                    FaqFragment.BackStackEntry(true),
                    null
            )
        }

        view.findViewById<FrameLayout>(R.id.infoButtonTutorial).setOnClickListener {
            Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")
            // The tutorial button opens a fixed external video link.
            a_2.l(this)?.let { a_2.B(it, "https://youtu.be/VymLtGx_itc") }
        }

        view.findViewById<Switch>(R.id.onlineStatusSwitch)
            .setOnClickListener {
                // The switch has already toggled when the click fires, so isChecked is the value
                // the user asked for.
                val checked = requireView().findViewById<Switch>(R.id.onlineStatusSwitch).isChecked

                Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")
                // The request is started only while the view exists; startWithDelay receives the
                // new value wrapped in FlaggedRequest.
                this.view?.run {
                    onlineStatusUpdater.startWithDelay(
                            FlaggedRequest(checked)
                    )
                }
            }

        view.findViewById<Switch>(R.id.receiveFriendRequestsSwitch)
            .setOnClickListener {
                // Same flow as the online switch, but the value is wrapped in InvertedFlagRequest
                // and sent through friendRequestsUpdater.
                val checked = requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch).isChecked

                Analytics.logEvent(SupercellId.sharedServices.analyticsContext, "Settings", "click")
                this.view?.run {
                    friendRequestsUpdater.startWithDelay(
                            InvertedFlagRequest(checked)
                    )
                }
            }

        // Picks one help action: the self-help portal when it is available, otherwise the game
        // help link if it parses as a URL, otherwise none.
        val helpAction: (() -> Unit)? = when {
            SupercellId.isSelfHelpPortalAvailable() -> {
                {
                    // After the portal opens, the host is dismissed without animation.
                    SupercellId.openSelfHelpPortal()
                    a_2.l(this)?.let {
                        SupercellId.dismissWithoutAnimation(it)
                    }
                }
            }
            else -> {
                val gameHelpLink = SupercellId.sharedServices.config.gameHelpLink
                if (gameHelpLink != null) {
                    // The URL constructor throws MalformedURLException for a string without a
                    // known protocol, such as a bare host name; such a link counts as invalid and
                    // the help entry is hidden.
                    val isValidUrl = try {
                        URL(gameHelpLink)
                        true
                    } catch (ex: MalformedURLException) {
                        false
                    }

                    if (isValidUrl) {
                        {
                            a_2.l(this)?.let {
                                // The link is read from config again at click time; the
                                // force-unwrap assumes it is still non-null then.
                                a_2.B(it, SupercellId.sharedServices.config.gameHelpLink!!)
                            }
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
        }

        // With no help action, both the spacer and the button are hidden so the info row closes
        // up.
        if (helpAction != null)
            view.findViewById<FrameLayout>(R.id.infoButtonHelp).setOnClickListener(HelpClickListener(helpAction))
        else {
            // hide GUI for help functions
            view.findViewById<View>(R.id.infoSpacerHelp).visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.infoButtonHelp).visibility = View.GONE
        }

        view.findViewById<FrameLayout>(R.id.infoButtonTermsOfService)
            .setOnClickListener {
                // The terms URL comes from the localizer; if no text exists for the key, the tap
                // is neither logged nor acted on.
                val tos = SupercellId.sharedServices.localizer.getText("account_settings_info_tos_url")
                if (tos != null) {
                    Analytics.logEvent(SupercellId.sharedServices.analyticsContext,
                            "Settings",
                            "click"
                    )
                    a_2.l(this)?.let { a_2.B(it, tos) }
                }
            }

        view.findViewById<FrameLayout>(R.id.infoButtonPrivacyPolicy)
            .setOnClickListener {
                // The privacy policy link works the same way, using its own localization key.
                val tos = SupercellId.sharedServices.localizer.getText("account_settings_info_pp_url")
                if (tos != null) {
                    Analytics.logEvent(SupercellId.sharedServices.analyticsContext,
                            "Settings",
                            "click"
                    )
                    a_2.l(this)?.let { a_2.B(it, tos) }
                }
            }
    }

    override fun onTabSelected() {
        // Only a null check on the analytics context.
        SupercellId.sharedServices.analyticsContext.javaClass
    }
}

/*
 * Shows the recovery codes from accountDetails as a bulleted list and copies them to the
 * clipboard. It also requires a saved-codes checkbox before Done moves the enable flow to the next
 * page. onViewCreated registers this fragment as a DialogAttachListener and wires every control,
 * and onDestroyView removes that registration. Done and Cancel disable both buttons when clicked,
 * and onAttach turns them back on whenever a dialog attaches. The shared accountDetails value is
 * read for display and copying, and a valid Done replaces it with a copy that carries the recovery
 * codes token.
 */
package app.elsato

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.IdEnableElsaToDetails.Companion.copyWithDefaults
import com.sellerex.id.SupercellId
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import dialogs.InfoDialogFragment
import display.Density
import io.sentry.android.ndk.a_2
import app.asset.replaceExpressions
import analytics.Analytics
import app.ui.util.frameOnScreen
import app.ui.util.setButtonEnabledAlpha
import kotlin.math.roundToInt
internal class RecoveryCodesFragment : EnableElsaToBaseFragment(), DialogAttachListener {

    override fun getTitleResId(): Int? = 0

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
        a_2.l(this)?.showErrorMessage("enable_account_protection_recovery_codes", null)
    }

    /**
     * Rebuilds the label from whatever accountDetails holds now, so a reset shows the current
     * codes.
     */
    override fun onReset() {
        updateCodesLabel()
    }

    private fun updateCodesLabel() {
        // onReset calls this with no check of its own, so without a view this returns and changes
        // nothing.
        if (view == null) {
            return
        }
        val label = view?.findViewById<TextView?>(R.id.codes_label) ?: return

        val accountDetails = accountDetails
        // If accountDetails or its recoveryCodes is null, let yields null and the label text is
        // cleared; an empty list gives an empty text.
        label.text = accountDetails?.recoveryCodes?.let { recoveryCodes ->
            SpannableStringBuilder().apply {
                recoveryCodes.forEachIndexed { index, code ->
                    if (index > 0) {
                        // Newlines go only between entries, so there is no trailing blank line.
                        append("\n")
                    }
                    // The span covers only the bullet, so only the bullet is gray and the code
                    // keeps the label's own color.
                    append(
                        "•",
                        ForegroundColorSpan(resources.getColor(R.color.gray60, null)),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    append("  ")

                    // Splits each code into groups of four for reading, e.g. "ABCDEFGHIJ" becomes
                    // "ABCD EFGH IJ".
                    append(code.chunked(4).joinToString(" "))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_enable_account_protection_recovery_codes_page,
            container,
            /* attachToRoot= */ false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in onViewCreated; onAttach calls requireView, which throws once
        // the view is gone.
        a_2.l(this)?.removeListener(this)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        a_2.l(this)?.addListener(this)

        // Fills the label as soon as the view exists, before any reset happens.
        updateCodesLabel()

        // Copy to clipboard button
        view.findViewById<Button>(R.id.copy_to_clipboard_button).setOnClickListener { copyButton ->
            try {
                // Any failure in this block, including getting no ClipboardManager, falls to the
                // catch below and shows the general error.
                val clipboard = a_2.l(this)?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: throw Exception()
                var codesText: String? = null
                val accountDetails = accountDetails
                // Uses the same grouping as the label but no bullets, one code per line; codesText
                // stays null when there are no codes.
                accountDetails?.recoveryCodes?.let { recoveryCodes ->
                    val recoveryCodesFormatted = recoveryCodes.map { recoveryCode ->
                        recoveryCode.chunked(4).joinToString(" ")
                    }
                    codesText = recoveryCodesFormatted.joinToString("\n")
                }
                val label = SupercellId.sharedServices.localizations.getText("account_protection_recovery_codes_copy_label") ?: ""
                // A template is used only if it contains [codes]; the callback appends the joined
                // codes where that expression appears.
                val format =
                    SupercellId.sharedServices.localizations.getText("account_protection_recovery_codes_copy_template")?.takeIf { "[codes]" in it }
                        ?.replaceExpressions { text, result ->
                            when (text) {
                                "codes" -> result.append(codesText)
                            }
                        }
                // Without a usable template the plain codes are copied
                val clipData = ClipData.newPlainText(
                    label,
                    format ?: codesText
                )
                clipboard.setPrimaryClip(clipData)
                // The copied notice is anchored to the copy button's screen frame, narrowed by 12
                // dp on each side; at a scale of 2.0 that is 24 px.
                a_2.l(this)?.showDialog(
                    InfoDialogFragment.newInstance(
                        copyButton.frameOnScreen.apply { inset((12 * Density.scale).roundToInt(), 0) },
                        R.layout.fragment_enable_account_protection_recovery_codes_page_copied_dialog_content,
                        autoDismissAfter = 2000L,
                    ),
                    "popupDialog"
                )
            } catch (exception: Exception) {
                a_2.l(this)?.showErrorMessage("general", null)
            }
        }

        // Saved codes check box click row
        view.findViewById<LinearLayout>(R.id.codesSavedCheckBoxRow).setOnClickListener {
            // Tapping anywhere on the row flips the checkbox, and that fires its change listener
            // below.
            requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).toggle()
        }

        // Saved codes check box
        view.findViewById<Checkbox>(R.id.codesSavedCheckBox)
            .onCheckedChangeListener = { _ ->
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
                    .setButtonEnabledAlpha(!requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).isChecked)
            }

        // Saved codes info button
        view.findViewById<ImageButton>(R.id.codesSavedInfoButton).setOnClickListener { infoButton ->
            Analytics.trackEvent(
                SupercellId.sharedServices.analytics,
                "Enable Account Protection Progress Step 2",
                "click"
            )

            a_2.l(this)?.showDialog(
                InfoDialogFragment.newInstance(
                    infoButton.frameOnScreen,
                    R.layout.fragment_enable_account_protection_recovery_codes_page_info_dialog_content
                ),
                "popupDialog"
            )
        }

        // Cancel button
        view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            .setOnClickListener { _ ->
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
                    false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
                    false
                // Pending changes are dropped before the page is left, so nothing half-done
                // carries over.
                SupercellId.clearPendingElsaToModification()
                a_2.l(this)?.popBackOrDismiss()
            }
        // Done button
        view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .setButtonEnabledAlpha(!requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).isChecked)
        // The line above sets the starting alpha from the checkbox, and the checkbox listener
        // repeats this whenever its state changes.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .setOnClickListener {
                // Both buttons are disabled at once, so no further taps register until onAttach
                // turns them back on.
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
                    false
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
                    false
                val recoveryCodesToken = accountDetails?.recoveryCodesToken
                // A missing token is checked before the checkbox, so an unchecked box with no
                // token still shows the generic error.
                if (recoveryCodesToken == null) {
                    a_2.l(this)?.showErrorMessage("generic", null)
                } else if (!requireView().findViewById<Checkbox>(R.id.codesSavedCheckBox).isChecked) {
                    a_2.l(this)?.showErrorMessage(
                        "enable_account_protection_confirmation_required",
                        null
                    )
                } else {
                    // The token is written into the shared accountDetails before goToNextPage, so
                    // the next page sees it.
                    accountDetails = accountDetails?.copyWithDefaults(recoveryCodesToken = recoveryCodesToken)
                    enableFragment?.goToNextPage()
                }
            }
    }

    /**
     * Called when a dialog attaches to the listener added in onViewCreated; this undoes the
     * disabling done by the Done and Cancel handlers.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled =
            true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled =
            true
    }
}

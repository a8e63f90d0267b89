/*
 * Handles a successful PIN submission by writing the email authentication token and the recovery
 * codes from p2 into the fragment's account details, then wiping the system clipboard and moving
 * the enable flow to its next page.
 */
package app.elsato

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import com.sellerex.id.IdEnableElsaToDetails.Companion.copyWithDefaults
import java.lang.Exception

object ClearClipboardAction : Function2<EnterEmailPinFragment, Pair<String, Pair<List<String>, String>>, Unit> {
    override fun invoke(p1: EnterEmailPinFragment, p2: Pair<String, Pair<List<String>, String>>) {
        val accountDetails = p1.accountDetails
        // If the details are null they stay null, and the received token and codes are dropped.
        p1.accountDetails = accountDetails?.let {
            it.copyWithDefaults(emailAuthenticationToken = p2.first, recoveryCodes = p2.second.first, recoveryCodesToken = p2.second.second)
        }

        try {
            val clipboard = p1.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // From API 28 the clip is removed with clearPrimaryClip; on older versions it is
            // replaced with a blank plain-text clip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboard?.clearPrimaryClip();
            } else {
                clipboard?.setPrimaryClip(ClipData.newPlainText("", ""))
            }
        } catch (ex: Exception) {
            // ignore
        }

        val enableFragment = p1.enableFragment
        enableFragment?.goToNextPage()
    }
}

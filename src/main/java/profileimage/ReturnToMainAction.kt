/*
 * Calls popBackOrDismiss on the activity, and does nothing when activity is null.
 */
package profileimage

import com.sellerex.id.ui.profileimageeditor.ProfileImageEditorFragment
import io.sentry.android.ndk.a_2

object ReturnToMainAction : (ProfileImageEditorFragment, Any?) -> Unit {

    override fun invoke(fragment : ProfileImageEditorFragment, result : Any?) {
        val activity = a_2.l(fragment) ?: return
        activity.popBackOrDismiss()
    }

}

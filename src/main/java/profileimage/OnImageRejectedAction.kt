/*
 * Handles an editor error. For the message profile_image_rejected, it shows the saved image again,
 * or MyProfileImage.Empty, and clears currentProfileImage. Any error then goes to showError if
 * activity is not null.
 */
package profileimage

import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.profileimageeditor.ProfileImageEditorFragment
import io.sentry.android.ndk.a_2

object OnImageRejectedAction : (ProfileImageEditorFragment, Exception) -> Unit {

    override fun invoke(fragment : ProfileImageEditorFragment,
                        exception : Exception) {
        if (exception.message == "profile_image_rejected") {
            fragment.showProfileImage(fragment.savedProfileImage ?: MyProfileImage.Empty)
            fragment.currentProfileImage = null
        }

        val activity = a_2.l(fragment)
        activity?.showError(exception, null)
    }

}

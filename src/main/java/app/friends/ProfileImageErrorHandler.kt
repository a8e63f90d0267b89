package app.friends

import io.sentry.android.ndk.l

typealias ProfileImageErrorHandler = (ProfileImageFragment, Exception) -> Unit

/**
 * Only the rejected-image message restores the current avatar and clears the selection. Every
 * exception is still shown.
 */
val profileImageErrorHandler: ProfileImageErrorHandler = { fragment, exception ->
    // A rejected image falls back to the current avatar
    if (exception.message == "profile_image_rejected") {
        fragment.applyProfileImage(fragment.profileState)
        fragment.updateProfileImage(null)
    }
    l(fragment)?.showError(exception, null)
}

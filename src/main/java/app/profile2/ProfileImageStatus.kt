/*
 * Outcome of a profile image review; Ok and UnderReview carry the image id and URL through
 * ProfileImage2, ImageNone carries nothing.
 */
package app.profile2

sealed class ProfileImageStatus {

    data class Ok(override val imageId: String, override val imageUrl: String) : ProfileImageStatus(), ProfileImage2
    object ImageNone : ProfileImageStatus()
    data class UnderReview(override val imageId: String, override val imageUrl: String) : ProfileImageStatus(), ProfileImage2

    interface ProfileImage2 {
        val imageId: String
        val imageUrl: String
    }
}

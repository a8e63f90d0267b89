/*
 * Declares the callback that receives an uploaded profile picture with its bitmap, server id, URL
 * and review flag.
 */
package profileimage2

import android.graphics.Bitmap

interface ProfileImageListener {
    fun onProfileImageResult(image: ProfileImage)

    data class ProfileImage(
        val bitmap: Bitmap,
        val imageId: String,
        val imageUrl: String,
        val underReview: Boolean
    )
}

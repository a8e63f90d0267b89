/*
 * Shows a profile image in an inflated layout with an under-review overlay. bindImage casts the
 * image to each MyProfileImage subtype. This passes loadImage at most one non-null source,
 * matching the actual subtype, and all three are null for a null image. The overlay is visible
 * only for UnderReviewImage.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.asset.loadImage
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.model.MyProfileImage

class MyAvatarView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private val imageView by lazy { findViewById<ShapeableImageView>(R.id.image) }
    private val underReviewView by lazy { findViewById<ViewGroup>(R.id.under_review) }

    init {
        inflate(context, R.layout.my_avatar_view, this)
    }

    companion object {
        @JvmStatic
        fun bindImage(view: MyAvatarView, image: MyProfileImage?) {
            loadImage(
                view.imageView,
                (image as? MyProfileImage.Avatar)?.avatarImage,
                (image as? MyProfileImage.Image)?.url,
                (image as? MyProfileImage.UnderReviewImage)?.url,
                true
            )

            // This is set after the loadImage call returns, and it is hidden for both null and
            // non-review images.
            view.underReviewView.visibility = if(image is MyProfileImage.UnderReviewImage) View.VISIBLE else View.GONE
        }
    }

}

/*
 * Shows the user's avatar inside an inflated layout that holds an AvatarEditView and an
 * under-review overlay. Each show method forwards to the image view and then sets the overlay. The
 * overlay can become visible only through showCustomImage with underReview true or a direct call
 * to setUnderReview.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sellerex.id.R

class MyAvatarEditView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * These lookups are lazy, so they resolve after init has inflated the layout into this frame.
     */
    private val imageView by lazy { findViewById<AvatarEditView>(R.id.image) }
    private val underReviewView by lazy { findViewById<ViewGroup>(R.id.under_review) }

    init {
        inflate(context, R.layout.my_avatar_edit_view, this)
    }

    fun showAvatar(avatarName: String, imageAnimation: AvatarEditView.SlideDirection) {
        imageView.setAvatar(avatarName, imageAnimation)
        setUnderReview(false)
    }

    fun showBackgroundGradient(color1: Int, color2: Int, bgAnimation: AvatarEditView.SlideDirection) {
        imageView.setBackgroundGradient(color1, color2, bgAnimation)
        setUnderReview(false)
    }

    fun showCustomImage(imageUrl: String, underReview: Boolean) {
        imageView.setCustomImageUrl(imageUrl)

        setUnderReview(underReview)
    }

    fun setUnderReview(underReview: Boolean) {
        underReviewView.visibility =
            if (underReview) View.VISIBLE else View.GONE
    }
}

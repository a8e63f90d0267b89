/*
 * Draws one indicator icon as an image over a shadow bar and owns the animators that bounce and
 * squash that image; ProgressBar plays translateSet, scaleXSet and scaleYSet together. The
 * constructor creates the animators with placeholder values, and onMeasure fills in every start
 * and end value from the measured size, so the motion fits the icon only after a measure pass.
 * During every vertical move, updateShadowAlpha fades the shadow as the image rises above its rest
 * position.
 */
package com.sellerex.id.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import interpolators.Interpolators

@SuppressLint("RestrictedApi")
internal class ProgressBarIcon : FrameLayout {
    companion object {
        @JvmStatic
        fun updateShadowAlpha(icon: ProgressBarIcon) {
            val dy = -(icon.image.translationY - icon.startOffset)
            icon.shadow.alpha = 1f - (dy / icon.fadeDistance).coerceIn(0f..1f)
        }
    }

    val image: ImageView
    val shadow: ProgressBarIconShadow
    val translateAnimator: ObjectAnimator
    val settleAnimator: ObjectAnimator
    val fallAnimator: ObjectAnimator
    val translateSet: AnimatorSet
    val scaleXInAnimator: ObjectAnimator
    val scaleXOutAnimator: ObjectAnimator
    val scaleYInAnimator: ObjectAnimator
    val scaleYOutAnimator: ObjectAnimator
    val scaleXSet: AnimatorSet
    val scaleYSet: AnimatorSet

    var altDrawable: Drawable? = null

    private var startOffset: Float = 0f
    private var fadeDistance: Float = 0f

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        image = ImageView(context, attrs, defStyleAttr)
        // Hidden until ProgressBar applies the loaded images.
        shadow = ProgressBarIconShadow(context, attrs, defStyleAttr).apply {
            alpha = 0f
        }
        // Added first so that the image draws on top of it.
        addView(shadow)
        addView(image)
        val longDuration = 120L
        translateAnimator = ObjectAnimator.ofFloat(image, "translationY", translationY).apply {
            interpolator = PathInterpolator(0.50f, 0.00f, 0.65f, 1.00f)
            setDuration(longDuration)
            addUpdateListener {
                updateShadowAlpha(this@ProgressBarIcon)
            }
        }
        settleAnimator = ObjectAnimator.ofFloat(image, "translationY", translationY).apply {
            interpolator = PathInterpolator(0.35f, 0.10f, 0.35f, 1.00f)
            setDuration(480)
            addUpdateListener {
                updateShadowAlpha(this@ProgressBarIcon)
            }
        }
        fallAnimator = ObjectAnimator.ofFloat(image, "translationY", translationY).apply {
            interpolator = PathInterpolator(0.85f, 0.00f, 0.50f, 1.00f)
            setDuration(360)
            addUpdateListener {
                updateShadowAlpha(this@ProgressBarIcon)
            }
        }
        // Drop, rise and fall run one after another for 120 + 480 + 360 = 960 ms, with values set
        // in onMeasure.
        translateSet = AnimatorSet().apply {
            playSequentially(translateAnimator, settleAnimator, fallAnimator)
        }
        scaleXInAnimator = ObjectAnimator.ofFloat(image, "scaleX", scaleX).apply {
            interpolator = Interpolators.pathInterpolator
            setDuration(longDuration)
        }
        scaleXOutAnimator = ObjectAnimator.ofFloat(image, "scaleX", 1f).apply {
            interpolator = Interpolators.pathInterpolator
            setDuration(longDuration)
        }
        scaleYInAnimator = ObjectAnimator.ofFloat(image, "scaleY", scaleY).apply {
            interpolator = Interpolators.pathInterpolator
            setDuration(longDuration)
        }
        scaleYOutAnimator = ObjectAnimator.ofFloat(image, "scaleY", 1f).apply {
            interpolator = Interpolators.pathInterpolator
            setDuration(longDuration)
        }
        // Each squash set widens and flattens the image over 120 ms, then returns it to scale 1
        // over another 120 ms.
        scaleXSet = AnimatorSet().apply {
            playSequentially(scaleXInAnimator, scaleXOutAnimator)
        }
        scaleYSet = AnimatorSet().apply {
            playSequentially(scaleYInAnimator, scaleYOutAnimator)
        }
        // Placeholder until onMeasure derives it from the size.
        fadeDistance = 15f
    }

    /**
     * For a 34 × 110 px icon this gives shadowWidth 38, shadowMinHeight 20, shadowMinWidth 30, top
     * 69, startOffset -3.45 and fadeDistance 15. The image drops from -3.45 to 5, rises to -39 and
     * falls back to -3.45, while scaleX goes to 38/34 ≈ 1.12 and scaleY to 20/30 ≈ 0.67 and back.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // proportions of the 34 x 110 design size
        val shadowWidth = measuredWidth * 38f / 34f
        val shadowMinHeight = measuredHeight * 20f / 110f
        val shadowMinWidth = measuredHeight * 30f / 110f
        val top = measuredHeight - measuredHeight * 41f / 110f
        startOffset = 0.95f * top - top
        fadeDistance = shadowMinWidth * 0.5f
        // The fall ends at this rest position, so each pass starts where the previous one ended.
        image.translationY = startOffset
        translateAnimator.setFloatValues(startOffset, (shadowMinWidth - shadowMinHeight) / 2)
        val settleStart: Float = (shadowMinWidth - shadowMinHeight) / 2
        val settleEnd: Float = -top + shadowMinWidth
        settleAnimator.setFloatValues(settleStart, settleEnd)
        fallAnimator.setFloatValues(settleEnd, startOffset)
        // Scales are reset to 1, matching the first value of each squash animation.
        image.scaleX = 1f
        scaleXInAnimator.setFloatValues(1f, shadowWidth / measuredWidth)
        scaleXOutAnimator.setFloatValues(shadowWidth / measuredWidth, 1f)
        image.scaleY = 1f
        scaleYInAnimator.setFloatValues(1f, shadowMinHeight / shadowMinWidth)
        scaleYOutAnimator.setFloatValues(shadowMinHeight / shadowMinWidth, 1f)
    }
}

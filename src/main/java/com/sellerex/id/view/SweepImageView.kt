package com.sellerex.id.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import app.asset.setImageKey
import com.sellerex.id.R
import kotlin.math.roundToInt

/**
 * View which displays light sweeping over the image.
 */
class SweepImageView : MaskedFrameLayout {

    /**
     * Secondary constructor used by the layout inflater.
     * @param context Context for accessing resources
     * @param attrs AttributeSet for reading the parameters
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Primary constructor.
     *
     * @param context Context for accessing resources
     * @param attrs AttributeSet for reading the parameters
     * @param defStyleAttr Default style for the constructor
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {

        // Create the child views
        val appIcon = ImageView(context)
        val sweepView = ImageView(context)

        val appIconShadow = MaskedFrameLayout(context)
        val appIconEdge = ImageView(context)

        val iconSize =
            context.resources.getDimensionPixelSize(R.dimen.connected_game_icon_size)

        // Mask this view with the app icon
        setMaskKey("NewAppIcon.png")

        // Add the app icon
        this.addView(appIcon)
        setImageKey(appIcon, "NewAppIcon.png", true)

        // Add the edge glow, masked with the edge glow mask
        this.addView(appIconShadow)
        appIconShadow.setMaskKey("NewAppIcon_edge_glow_mask.png")

        // The glow is 1.3 times the icon size and centred, so it reaches past the icon edge. A 100
        // px icon passes 130.0 to roundToInt.
        appIconShadow.addView(
            appIconEdge,
            FrameLayout.LayoutParams(
                (iconSize * 1.3).roundToInt(),
                (iconSize * 1.3).roundToInt(),
                Gravity.CENTER
            )
        )
        appIconEdge.setImageResource(R.drawable.new_game_edge_glow)

        // Add the sweeping light
        sweepView.setImageResource(R.drawable.new_game_sweep)
        sweepView.rotation = 20f
        // The band is half the icon wide and twice as tall, so it still covers the full height
        // when tilted 20°.
        this.addView(sweepView, FrameLayout.LayoutParams(iconSize / 2, iconSize * 2, Gravity.CENTER))
        // The band moves from -2.2 to +2.2 icon widths, so it starts and ends outside the icon. A
        // 100 px icon gives -220 to 220 px in 3 s.
        translationAnimator = ObjectAnimator.ofFloat(
            sweepView, "translationX", -(2.2f * iconSize), 2.2f * iconSize
        ).apply {
            interpolator = LinearInterpolator()
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
        // The band narrows to 30% of its width during each pass.
        scaleAnimator = ObjectAnimator.ofFloat(
            sweepView, "scaleX", 1.0f, 0.3f
        ).apply {
            interpolator = LinearInterpolator()
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
        // The evenly spaced keyframes fall at 0, 1, 2 and 3 s. The glow holds for the first
        // second, turns once in the second, and holds for the last.
        rotationAnimator = ObjectAnimator.ofFloat(
            appIconEdge, "rotation", 360f, 360f, 0f, 0f
        ).apply {
            interpolator = LinearInterpolator()
            // All three animators share 3000 ms and RESTART, so they stay in step when played
            // together.
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
    }

    /**
     * A null value means the animation is not running. Start and stop checks rely on it.
     */
    private var animatorSet: AnimatorSet? = null
    private val translationAnimator: ObjectAnimator
    private val scaleAnimator: ObjectAnimator
    private val rotationAnimator: ObjectAnimator

    /**
     * Fired when the view is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Start the animation when visible
        if (animatorSet == null && isShown) {
            startAnimation()
        }
    }

    /**
     * Fired when the view is detached from a window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stop the animation
        animatorSet?.let { animatorSet ->
            animatorSet.cancel()

            this.animatorSet = null
        }
    }

    /**
     * Fired when the visibility of the view or its ancestors changes.
     * @param changedView View whose visibility changed
     * @param visibility The new visibility
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Check if the animator needs to be adjusted
        val isShown = isShown

        // Acts only when the running state differs from visibility, so repeated callbacks never
        // start a second set.
        if ((animatorSet != null) != isShown) {
            if (isShown) {
                startAnimation()
            } else {
                animatorSet?.let { animatorSet ->
                    animatorSet.cancel()
                    this.animatorSet = null
                }
            }
        }
    }

    fun startAnimation() {
        animatorSet = AnimatorSet().also { set ->
            set.playTogether(translationAnimator, scaleAnimator, rotationAnimator)
            set.start()
        }
    }
}

/*
 * Draws a square avatar in three layers: a two-colour diagonal gradient, then either a portrait
 * cut from a shared atlas image or a supplied bitmap, then a clear of everything outside a centred
 * circle. setAvatar and setBackgroundGradient can slide new content in from either side. The
 * animators that drive imagePosition and bgPosition are built in onSizeChanged, so no slide runs
 * before the first layout. The atlas loads asynchronously, and setAtlas applies any name given
 * before it arrived.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import com.sellerex.id.SupercellId
import display.Density
import io.sentry.android.ndk.a_2
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.roundToInt
import app.ui.util.ImageLoader
import app.ui.util.RemoteConfigKey

@Keep
class AvatarEditView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    // A view that shows the avatar, image or gradient
    // It can animate the transition between images or gradients

    companion object {

        // Intrinsic size of the view in points
        const val INTRINSIC_POINT_SIZE = 160

        // Duration of transition animation
        const val ANIMATION_DURATION = 200L

    }

    /**
     * ObjectAnimator sets this through its setter, looked up by property name, moving it from
     * minus the width up to 0; renaming it breaks the slide.
     */
    var bgPosition = 0f
    var imagePosition = 0f
    private var currentImage : Bitmap? = null
    private var exitingImage : Bitmap? = null
    private var currentBackground: GradientDrawable? = null
    private var exitingBackground: GradientDrawable? = null
    private var animateBg : ObjectAnimator? = null
    private var animateImage : ObjectAnimator? = null
    /**
     * These rects are reset from the canvas clip bounds at the start of every draw, then shifted
     * for slides.
     */
    private val canvasBounds : Rect = Rect()
    private val currentImageBounds : Rect = Rect()
    private val exitingImageBounds : Rect = Rect()
    private val enteringBgBounds : Rect = Rect()
    /**
     * Non-NONE only while a slide runs; each animator's end and cancel listeners reset its state
     * to NONE.
     */
    private var imageAnimationState : SlideDirection = SlideDirection.NONE
    private var bgAnimationState : SlideDirection = SlideDirection.NONE
    /**
     * CLEAR erases to transparent every pixel the mask path covers.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private var maskPath: Path = Path()
    private var atlas: Drawable? = null
    /**
     * Name of the last requested atlas avatar; empty means there is none to apply, as after
     * setAvatarBitmap.
     */
    private var avatarName = ""

    enum class SlideDirection {
        NONE, FROM_LEFT, FROM_RIGHT
    }

    /**
     * Re-applying the stored name lets a setAvatar call made before the atlas arrived take effect,
     * without animation.
     */
    private fun setAtlas(atlas: Drawable) {
        this.atlas = atlas
        if (this.avatarName.isNotEmpty()) {
            setAvatar(this.avatarName)
        }
    }

    init {
        // Load the Atlas of avatars
        SupercellId.sharedServices.assets.loadAsset("portraits.png") { drawable, _ -> this.setAtlas(drawable) }
        // We use software rendering so we can clear with alpha
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            super.onDraw(canvas)
            canvas.getClipBounds(canvasBounds)
            canvas.getClipBounds(currentImageBounds)
            canvas.getClipBounds(exitingImageBounds)
            canvas.getClipBounds(enteringBgBounds)

            // Draw background
            currentBackground?.let { currentBackground ->

                if (bgAnimationState != SlideDirection.NONE && bgPosition != 0f && exitingBackground != null) {
                    // With width 300 and bgPosition -120, FROM_LEFT puts the entering oval at
                    // -120..180 and FROM_RIGHT at 120..420; both converge on 0..300 as the
                    // animator reaches 0.
                    val bgPosition = if (bgAnimationState == SlideDirection.FROM_LEFT) {
                        // Slide the entering background in from the left
                        enteringBgBounds.left = bgPosition.toInt()
                        enteringBgBounds.right = enteringBgBounds.left + width
                        enteringBgBounds.left
                    } else {
                        enteringBgBounds.left = -bgPosition.toInt()
                        enteringBgBounds.right = enteringBgBounds.left + width
                        enteringBgBounds.left
                    }

                    // Draw the exiting background
                    exitingBackground?.apply {
                        // The exiting gradient stays full size underneath while the new one is
                        // drawn over it as an oval. The shape returns to RECTANGLE when the
                        // animator ends or is cancelled.
                        bounds = canvasBounds
                        draw(canvas)
                    }
                    currentBackground.apply {
                        bounds = enteringBgBounds
                        shape = GradientDrawable.OVAL
                        draw(canvas)
                    }
                    bgPosition
                } else {
                    currentBackground.apply {
                        bounds = canvasBounds
                        draw(canvas)
                    }
                }
            }

            // Draw the image
            currentImage?.let { currentImage ->

                val exitingImage = exitingImage
                // A slide needs a previous image; with none, or at position 0, the current image
                // simply fills the view.
                if (imageAnimationState != SlideDirection.NONE && imagePosition != 0f && exitingImage != null) {

                    // Both images are laid edge to edge so the entering one pushes the old one
                    // out. With width 200 and imagePosition -50, FROM_LEFT gives current -50..150
                    // and exiting 150..350; otherwise current is 50..250 and exiting -150..50.
                    if (imageAnimationState == SlideDirection.FROM_LEFT) {
                        currentImageBounds.left = imagePosition.toInt()
                        currentImageBounds.right = currentImageBounds.left + width
                        exitingImageBounds.left = currentImageBounds.right
                        exitingImageBounds.right = exitingImageBounds.left + width
                    } else {
                        currentImageBounds.left = -imagePosition.toInt()
                        currentImageBounds.right = currentImageBounds.left + width
                        exitingImageBounds.right = currentImageBounds.left
                        exitingImageBounds.left = exitingImageBounds.right - width
                    }

                    // A null source rect scales the whole bitmap into the destination, so atlas
                    // crops and loaded bitmaps of any size fill the view.
                    canvas.drawBitmap(currentImage, null, currentImageBounds, null)
                    canvas.drawBitmap(exitingImage, null, exitingImageBounds, null)

                } else {
                    canvas.drawBitmap(currentImage, null, canvasBounds, null)
                }
            }

            // Draw the image mask
            maskPath.moveTo(0f, 0f)
            // Runs last so the clear also removes background and image outside the circle.
            canvas.drawPath(maskPath, maskPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val specHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        // AT_MOST clamps the offered size to between 1 and the intrinsic size. With Density.scale
        // 2 the intrinsic size is 320 px, so a limit of 500 gives 320 and a limit of 200 gives
        // 200; UNSPECIFIED uses the intrinsic size.
        val measuredWidth = when (specWidthMode) {
            MeasureSpec.AT_MOST -> {
                val asked = MeasureSpec.getSize(widthMeasureSpec).toFloat()
                val intrinsic = INTRINSIC_POINT_SIZE * Density.scale
                val use = if (asked < 1f) {
                    1f
                } else if (asked > intrinsic) {
                    intrinsic
                } else {
                    asked
                }
                use.roundToInt()
            }
            MeasureSpec.UNSPECIFIED -> (INTRINSIC_POINT_SIZE * Density.scale).roundToInt()
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
            else -> (INTRINSIC_POINT_SIZE * Density.scale).roundToInt()
        }
        when (specHeightMode) {
            MeasureSpec.AT_MOST -> {
                val asked = MeasureSpec.getSize(heightMeasureSpec).toFloat()
                val intrinsic = INTRINSIC_POINT_SIZE * Density.scale
                val use = if (asked < 1f) {
                    1f
                } else if (asked > intrinsic) {
                    intrinsic
                } else {
                    asked
                }
                use.roundToInt()
            }
            MeasureSpec.UNSPECIFIED -> (INTRINSIC_POINT_SIZE * Density.scale).roundToInt()
            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
            else -> (INTRINSIC_POINT_SIZE * Density.scale).roundToInt()
        }.let { measuredHeight ->
            // Square view: use the width when it is constrained, the height otherwise
            val widthOutput = when (specWidthMode) {
                MeasureSpec.EXACTLY, MeasureSpec.AT_MOST -> measuredWidth
                else -> measuredHeight
            }
            // An UNSPECIFIED width with an EXACTLY height of 100 gives a view of 100 by 100.
            setMeasuredDimension(widthOutput, widthOutput)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new path is built each time the size changes, since the old one holds the previous
        // geometry.
        val path = Path()
        // EVEN_ODD leaves points inside both the rect and the circle unfilled, so clearing this
        // path keeps the disc and erases the corners. For 160 by 160, the circle is centred at
        // 80,80 with radius 80.
        path.fillType = Path.FillType.EVEN_ODD
        this.maskPath = path

        val w2 = w / 2f
        val h2 = h / 2f
        val d = max(w2, h2)

        this.maskPath.addRect(-w.toFloat(), 0f, w.toFloat() * 2, h.toFloat(), Path.Direction.CCW)
        this.maskPath.addCircle(w2, h2, d, Path.Direction.CCW)

        // Image Animation
        val animateImage = ObjectAnimator.ofFloat(this, "imagePosition",  -w.toFloat(), 0f)
        // Cubic Bézier easing with control points (0.5,0) and (0.65,1): a slow start, a fast
        // middle and a gentle stop.
        animateImage.setInterpolator(PathInterpolator(0.5f,0f,0.65f,1f))
        animateImage.duration = ANIMATION_DURATION
        // Each frame calls invalidate so onDraw reads the new position.
        animateImage.addUpdateListener {
            invalidate()
        }
        animateImage.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                imageAnimationState = SlideDirection.NONE
            }

            override fun onAnimationCancel(animation: Animator?) {
                imageAnimationState = SlideDirection.NONE
            }
            override fun onAnimationStart(animation: Animator?) {}
        })
        this.animateImage = animateImage

        // Gradient Animation
        val animateBg = ObjectAnimator.ofFloat(this, "bgPosition",  -w.toFloat(), 0f)
        animateBg.setInterpolator(PathInterpolator(0.5f,0f,0.65f,1f))
        animateBg.duration = ANIMATION_DURATION
        animateBg.addUpdateListener {
            invalidate()
        }
        animateBg.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            // Returning the shape to RECTANGLE makes the settled gradient fill the square again
            // before the mask rounds it.
            override fun onAnimationEnd(animation: Animator?) {
                bgAnimationState = SlideDirection.NONE
                currentBackground?.shape = GradientDrawable.RECTANGLE
            }
            override fun onAnimationCancel(animation: Animator?) {
                bgAnimationState = SlideDirection.NONE
                currentBackground?.shape = GradientDrawable.RECTANGLE
            }
            override fun onAnimationStart(animation: Animator?) {}
        })
        this.animateBg = animateBg
    }

    /**
     * Clearing the name stops a later atlas arrival from replacing this bitmap through setAtlas.
     * With no background, only the bitmap is drawn, and it switches without a slide.
     */
    fun setAvatarBitmap(bitmap: Bitmap) {
        this.avatarName = ""
        this.currentImage = bitmap
        this.currentBackground = null
        invalidate()
    }

    fun setAvatar(avatarName: String, animate: SlideDirection = SlideDirection.NONE) {
        this.avatarName = avatarName
        // Without an atlas, only the name is stored; setAtlas calls back here once the atlas
        // loads.
        atlas?.let { atlas ->
            val names = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.NAMES)
            // The index is -1 when the remote list is missing or lacks the name, which sets
            // currentImage to null and leaves only the background.
            val position = names?.indexOf(avatarName) ?: -1

            // The old bitmap is captured before currentImage is replaced, so it can be drawn as
            // the exiting image.
            if (animate != SlideDirection.NONE) {
                this.exitingImage = currentImage
                imageAnimationState = animate
                animateImage?.start()
            }

            val bitmapCurrent = if (position >= 0 && atlas is BitmapDrawable) {
                // Selects a portion of the atlas based on the position in the list of avatars in server
                val geometry = 10
                val size = 90
                val bitmap = atlas.bitmap
                val x = position % geometry
                val y = position / geometry
                val zoom = bitmap.width.toFloat() / geometry / size
                Bitmap.createBitmap(bitmap, (x * size * zoom).toInt(), (y * size * zoom).toInt(), (size * zoom).toInt(), (size * zoom).toInt())

            } else {
                null
            }

            currentImage = bitmapCurrent
            invalidate()
        }
    }

    fun setBackgroundGradient(colorStart: Int, colorEnd: Int, animate: SlideDirection = SlideDirection.NONE) {
        // The outgoing gradient is saved before replacement. With no earlier gradient,
        // exitingBackground is null and onDraw draws the new one without sliding.
        if (animate != SlideDirection.NONE) {
            this.exitingBackground = currentBackground
            bgAnimationState = animate
            animateBg?.start()
        }
        currentBackground = GradientDrawable(
            GradientDrawable.Orientation.TL_BR, intArrayOf(colorStart, colorEnd)
        )
        invalidate()
    }

    fun setCustomImageUrl(imageUrl: String) {

        // The loader callback holds only a weak reference, so a pending load does not keep the
        // view reachable.
        val weakThis = WeakReference(this)

        // Show the loaded image only if the view is still alive
        a_2.J(ImageLoader.loadBitmap(imageUrl)) { bitmap: Bitmap ->
            weakThis.get()?.setAvatarBitmap(bitmap)
        }
    }
}

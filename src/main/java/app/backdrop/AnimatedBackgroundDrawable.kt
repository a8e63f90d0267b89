/*
 * Draws a panel background made of several layers: a radial gradient clipped to the bounds,
 * diagonal streams of icon bubbles with drop shadows, a white overlay that can cover both, and a
 * logo bitmap on top. startBubbles only runs once the bounds are set, the drawable is showing, and
 * appIconCache, smallIconCache, currentIcon and nextIcon are all filled. After that, draw() moves
 * every bubble forward by the elapsed wall-clock time and drops the ones that have finished. It
 * also counts down a front timer and a back timer; when one runs out, it spawns the next bubble in
 * that lane, which resets the timer, so each lane keeps going on its own. The white overlay, the
 * shadow and bubble alpha, and the logo alpha are each faded by their own ValueAnimator, and the
 * previous animator is cancelled before a new one starts.
 */
package app.backdrop

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import app.asset.AssetLocation
import display.Density

import com.google.android.play.core.assetpacks.AssetBitmaps
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.RootFrameLayout

import io.sentry.android.ndk.a_2

import java.lang.ref.WeakReference

import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random

class AnimatedBackgroundDrawable(
    val activity: MainActivity
) : Drawable() {
    val whitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = activity.getColor(R.color.white)
    }
    val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isDither = true
    }
    val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        alpha = 0
        isDither = true
    }
    /**
     * Shadow bitmaps: addBubble pairs large bubbles with currentIcon and small bubbles with
     * nextIcon.
     */
    var currentIcon: Bitmap? = null
    var nextIcon: Bitmap? = null
    /**
     * Milliseconds until the next spawn in the front or back lane. draw() counts these down only
     * while shadowPaint.alpha > 0, and a value of 0 or less means the lane is idle.
     */
    var frontTimeout: Long = 0
    var backTimeout: Long = 0
    var lastFrameTime: Long = 0
    /**
     * Vertical shifts added to a bubble's y on the rotated canvas, set in onBoundsChange. The
     * front lane uses nearOffset and the back lane uses farOffset.
     */
    var nearOffset: Float = 0f
    var farOffset: Float = 0f
    /**
     * Height of the band bubbles are placed in. It stays 0 until onBoundsChange runs, and
     * startBubbles refuses to start while it is 0.
     */
    var bubbleAreaHeight: Float = 0f
    var boundsReady: Boolean = false

    companion object {
        val SQRT_TWO = sqrt(2.0).toFloat()
        val APP_ICON_FILES = listOf("AppIcon_scroll.png", "AppIcon_reef.png", "AppIcon_magic.png", "AppIcon_soil.png", "AppIcon_laser.png")
        val SMALL_ICON_FILES = listOf("small_icon_1.png", "small_icon_2.png", "small_icon_3.png", "small_icon_4.png")
        val GRADIENT_COLORS = intArrayOf(Color.parseColor("#5BC5E8"), Color.parseColor("#3780BD"), Color.parseColor("#103A8B"), Color.parseColor("#021847"))
        val GRADIENT_STOPS = floatArrayOf(0f, 0.222f, 0.557f, 1f)
    }

    @JvmField
    var cornerRadius: Float = 0f
    var isShowing: Boolean = false
    // False while the white overlay starts opaque.
    var backgroundVisible: Boolean = false
    var logoBitmap: Bitmap? = null
    var logoScale: Float = 1f
    var logoOffsetX: Float = 0f
    var logoOffsetY: Float = 0f
    var pendingLoadCallback: Function2<Drawable, AssetLocation, Unit>? = null

    var paddingTop: Int = 0
    var paddingBottom: Int = 0
    var paddingLeft: Int = 0
    var paddingRight: Int = 0
    var whiteAnimator: ValueAnimator? = null
    @JvmField
    var shadowVisible: Boolean = false
    var shadowAnimator: ValueAnimator? = null
    val logoPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        alpha = 0
        isDither = true
    }
    var logoAnimator: ValueAnimator? = null
    val appIconCache = LinkedHashMap<String, Bitmap>()
    val smallIconCache = LinkedHashMap<String, Bitmap>()
    /**
     * Always replaced with a new list (`+`, filter, listOf) rather than changed in place.
     */
    var bubbles: List<AnimatedIcon> = listOf()
    /**
     * Multiplies every bubble duration, so 2 doubles the base 15–16.5 s (large) and 8–9 s (small)
     * crossing times.
     */
    var timeScale: Float = 2f
    /**
     * Draw scale for large bubbles. nextScale, used for small bubbles, is always half of it once
     * startBubbles rescales.
     */
    var currentScale: Float = 1f
    var nextScale: Float = 1f

    // Loads the icons and their shadows used for the floating bubbles.
    init {
        APP_ICON_FILES.forEach { filename ->
            a_2.J(
                AssetBitmaps.b(SupercellId.sharedServices.assets, filename),
                AppIconStore(this, filename)
            )
        }

        SMALL_ICON_FILES.forEach { filename ->
            a_2.J(
                AssetBitmaps.b(SupercellId.sharedServices.assets, filename),
                SmallIconStore(this, filename)
            )
        }

        a_2.J(AssetBitmaps.b(SupercellId.sharedServices.assets, "AppIcon_shadow.png"), SetPrimaryBitmap(this))
        a_2.J(AssetBitmaps.b(SupercellId.sharedServices.assets, "small_icon_shadow.png"), SetSecondaryBitmap(this))
    }

    /**
     * Either a tablet panel dimension or the smaller side of the display in pixels. Only the
     * gradient radius in onBoundsChange uses it.
     */
    val screenMinSize: Int = run {
        if (a_2.s(activity.resources)) {
            activity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
        } else {
            val metrics = DisplayMetrics()
            (activity.getSystemService("window") as WindowManager)
                .defaultDisplay.getMetrics(metrics)
            minOf(metrics.widthPixels, metrics.heightPixels)
        }
    }

    /**
     * Computed once on first use and never updated afterwards. One branch reads the root layout's
     * measured width and insets, so the first access must come after that view has been laid out.
     */
    val screenBounds = lazy {
        when {
            a_2.q(activity.resources) -> {
                val metrics = DisplayMetrics()
                (activity.getSystemService("window") as WindowManager)
                    .defaultDisplay.getMetrics(metrics)
                val rootLayout = activity.findViewById<RootFrameLayout>(R.id.root_layout)
                val width = rootLayout.width
                val insetReference = rootLayout.systemWindowInsets.run {
                    if (rootLayout.layoutDirection == View.LAYOUT_DIRECTION_RTL) right else left
                }
                val insetOpposite = rootLayout.systemWindowInsets.run {
                    if (rootLayout.layoutDirection == View.LAYOUT_DIRECTION_RTL) left else right
                }
                val innerWidth = (width - insetReference - insetOpposite).toFloat()

                // The width is 45% of the space between the insets, clamped to [180dp, inner −
                // 300dp]. Example: inner 2000px at 2px/dp gives 900, which lies inside [360,
                // 1400], so 900 is used. If the upper limit is below the lower one, the lower
                // limit wins because it is checked first.
                val scaledWidth = innerWidth * 0.45f
                val minAllowed = 180f * Density.dp
                val maxAllowed = innerWidth - (300f * Density.dp)

                val computedWidth = when {
                    scaledWidth < minAllowed -> minAllowed
                    scaledWidth > maxAllowed -> maxAllowed
                    else -> scaledWidth
                }

                // The inset on the reading-start side and the activity's head shadow width are
                // added back, so the rect starts at the window edge.
                val fw = computedWidth.roundToInt() + insetReference + activity.headShadowWidth
                val fh = metrics.heightPixels
                Rect(0, 0, fw, fh)
            }
            a_2.s(activity.resources) -> {
                val fw = activity.resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
                val fh = activity.computePanelTop()
                Rect(0, 0, fw, fh)
            }
            else -> {
                val metrics = DisplayMetrics()
                (activity.getSystemService("window") as WindowManager)
                    .defaultDisplay.getMetrics(metrics)
                val fw = metrics.widthPixels
                val fh = activity.computePanelTop()
                Rect(0, 0, fw, fh)
            }
        }
    }

    /**
     * Picks a random small icon different from the previous pick. With only one icon, the loop
     * gives up after 100 tries and returns that same icon.
     */
    private inner class RandomCachedBitmap : Function0<Bitmap> {
        override fun invoke(): Bitmap {
            var nextIndex = lastSmallIndex
            val size = smallIconCache.size
            var loopCount = 100

            while (nextIndex == lastSmallIndex && loopCount > 0) {
                nextIndex = Random.nextInt(size)
                loopCount--
            }

            lastSmallIndex = nextIndex
            // Indices refer to the LinkedHashMap's insertion order, so the same index always maps
            // to the same bitmap while the cache stays unchanged.
            val values = smallIconCache.values.toList()
            return values[nextIndex]
        }
    }

    /**
     * Called twice from onBoundsChange. On the first bounds change only the second call can pass,
     * because bubbleAreaHeight is still 0 at the first call.
     */
    fun startBubbles() {
        // shadowVisible doubles as the "already started" flag, so bubbles are seeded at most once
        // per shown period.
        if (!shadowVisible && isShowing && boundsReady && bubbleAreaHeight > 0f) {
            if (appIconCache.isNotEmpty() && smallIconCache.isNotEmpty() && currentIcon != null && nextIcon != null) {
                setShadowVisible(true)
                val firstBitmap = appIconCache.values.firstOrNull()
                if (firstBitmap != null) {
                    val bubbleHeight = firstBitmap.height.toFloat()
                    // The rescale only happens if the icon's height is outside 85–90% of the band.
                    // Example: a band of 400 and an icon of 200 gives 200 < 340, so currentScale =
                    // 360 / 200 = 1.8 and nextScale = 0.9.
                    if (bubbleHeight > bubbleAreaHeight * 0.9f || bubbleHeight < bubbleAreaHeight * 0.85f) {
                        currentScale = (bubbleAreaHeight * 0.9f) / bubbleHeight
                        if (currentScale < 0.01f) {
                            currentScale = 0.01f
                        } else if (currentScale > 2f) {
                            currentScale = 2f
                        }
                        nextScale = currentScale / 2
                    }
                }

                // Seeds both lanes. The large game icon starts halfway along its path in the back
                // lane, and a small icon starts 30% along in the front lane, so bubbles are
                // visible at once.
                spawnIconBubble(false, 0.5f, "AppIcon_${SupercellId.sharedServices.config.game}.png")
                addBubble(RandomCachedBitmap().invoke(), false, true, 0.3f)
                // Resets the frame clock so the first delta in draw() does not include the time
                // before start.
                lastFrameTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Builds one bubble and schedules the next spawn for its lane. The `!!` throws if the shadow
     * for the chosen size is still null.
     */
    fun addBubble(bubbleImage: Bitmap, isLarge: Boolean, isFront: Boolean, timeOffset: Float) {
        val bubbleShadow = if (isLarge) currentIcon else nextIcon
        val scale = if (isLarge) currentScale else nextScale
        val bubbleWidth = maxOf(bubbleImage.width, bubbleShadow!!.width) * scale
        val bubbleHeight = maxOf(bubbleImage.height, bubbleShadow.height) * scale
        val scaledBubbleHeight = bubbleImage.height * 0.5f * scale

        // Places the center randomly in [h, band − h], where h is half the scaled image height, so
        // the icon stays inside the band. Example: band 400, image 200 at scale 1.8 gives h = 180,
        // so y is in [180, 220]. If the icon is too tall for that, it is centered.
        val yPosition = if (scaledBubbleHeight < bubbleAreaHeight - scaledBubbleHeight) {
            (bubbleAreaHeight - scaledBubbleHeight - scaledBubbleHeight) * Random.nextFloat() + scaledBubbleHeight
        } else {
            bubbleAreaHeight * 0.5f
        }

        val finalYPosition = yPosition + if (isFront) nearOffset else farOffset
        val screenWidth = screenBounds.value.width()
        // travelDistance × √2 + height is the path length along the rotated axis. The bubble
        // starts fully off one edge and ends fully off the other.
        val travelDistance = screenWidth + bubbleWidth
        val verticalTravel = travelDistance * SQRT_TWO + bubbleHeight

        // Bubbles travel along the diagonal of the rotated canvas.
        val startX = -finalYPosition - (bubbleWidth + bubbleHeight) * 0.5f
        val endX = startX + verticalTravel

        // Example at timeScale 2: a large bubble lasts 30–33 s and a small one 16–18 s.
        val animationTime = (timeScale * (if (isLarge) {
            15f + Random.nextFloat() * 1.5f
        } else {
            8f + Random.nextFloat()
        }) * 1000).toLong()

        // The next spawn happens when this bubble is 60% (large) or 40% (small) along, minus its
        // starting offset. Example: a large bubble of 30 s with offset 0.5 gives 3000 ms. If the
        // offset is larger than the fraction, the result is clamped to 1 ms.
        val timeoutDuration = maxOf(1f, animationTime * ((if (isLarge) 0.6f else 0.4f) - timeOffset)).toLong()

        if (isFront) {
            frontTimeout = timeoutDuration
        } else {
            backTimeout = timeoutDuration
        }

        val shadowOffset = (if (isLarge) 50 else 30) * Density.dp
        val icon = AnimatedIcon(
            image = bubbleImage,
            large = isLarge,
            shadowImage = bubbleShadow,
            shadowOffset = shadowOffset * scale,
            scale = scale,
            startX = startX,
            endX = endX,
            y = finalYPosition,
            duration = animationTime,
            animationPosition = timeOffset
        )

        // animationPosition starts at timeOffset, so seeded bubbles appear partway along their
        // path.
        bubbles = bubbles + icon
    }

    /**
     * When at least one large bubble exists, a small bubble follows with probability 2/3 and a
     * large one otherwise. New bubbles start at position 0, off-screen.
     */
    fun onBubbleTimeout(isFront: Boolean) {
        val largeBubblesExist = bubbles.count { it.large } >= 1
        if (largeBubblesExist && Random.nextInt(3) != 0) {
            addBubble(RandomCachedBitmap().invoke(), false, isFront, 0f)
        } else {
            spawnIconBubble(isFront, 0f, null)
        }
    }

    fun spawnIconBubble(isFront: Boolean, timeOffset: Float, specificPath: String?) {
        // A null path, or a path not found in appIconCache, falls back to a random icon different
        // from the previous one, using the same 100-try rule as RandomCachedBitmap.
        val selectedBitmap = specificPath?.let { appIconCache[it] } ?: run {
            var nextIndex = lastIconIndex
            val size = appIconCache.size
            var loopCount = 100

            while (nextIndex == lastIconIndex && loopCount > 0) {
                nextIndex = Random.nextInt(size)
                loopCount--
            }

            lastIconIndex = nextIndex
            val values = appIconCache.values.toList()
            values[nextIndex]
        }

        addBubble(selectedBitmap, true, isFront, timeOffset)
    }

    override fun draw(canvas: Canvas) {
        // The gradient and bubbles are skipped entirely while the white overlay is fully opaque.
        if (whitePaint.alpha < 255) {
            canvas.drawPath(clipPath, gradientPaint)

            // The animation only moves forward while shadows are faded in. At alpha 0, positions
            // and lane timers are frozen.
            if (shadowPaint.alpha > 0) {
                canvas.save()
                canvas.clipPath(clipPath)
                // A rotation of −45° makes x run along the screen diagonal, which is the axis
                // startX/endX are measured on.
                canvas.rotate(-45f)

                bubbles.forEach { bubble ->
                    bubble.shadowImage?.run {
                        val targetRect = tempRect
                        val halfWidth = getScaledWidth(canvas) * bubble.scale * 0.5f
                        val halfHeight = getScaledHeight(canvas) * bubble.scale * 0.5f
                        // Linear interpolation: position 0 is startX and 1 is endX.
                        val currentX = (bubble.endX - bubble.startX) * bubble.animationPosition + bubble.startX
                        val currentY = bubble.y

                        // The shadow sits shadowOffset behind on x and below on y in the rotated
                        // space, as a diagonal drop shadow.
                        targetRect.set(
                            currentX - bubble.shadowOffset - halfWidth,
                            currentY + bubble.shadowOffset - halfHeight,
                            currentX - bubble.shadowOffset + halfWidth,
                            currentY + bubble.shadowOffset + halfHeight
                        )

                        canvas.drawBitmap(this, null, targetRect, shadowPaint)
                    }
                }

                bubbles.forEach { bubble ->
                    bubble.image.run {
                        val targetRect = tempRect
                        val halfWidth = getScaledWidth(canvas) * bubble.scale * 0.5f
                        val halfHeight = getScaledHeight(canvas) * bubble.scale * 0.5f
                        val currentX = (bubble.endX - bubble.startX) * bubble.animationPosition + bubble.startX

                        targetRect.set(
                            currentX - halfWidth,
                            bubble.y - halfHeight,
                            currentX + halfWidth,
                            bubble.y + halfHeight
                        )

                        // Bubble images are drawn with shadowPaint as well, so they fade in and
                        // out together with the shadows.
                        canvas.drawBitmap(this, null, targetRect, shadowPaint)
                    }
                }

                canvas.restore()

                // Timing is taken after drawing, so the positions drawn in this frame are the ones
                // set by the previous frame.
                val currentTime = System.currentTimeMillis()
                val deltaTime = currentTime - lastFrameTime
                lastFrameTime = currentTime

                bubbles.forEach { bubble ->
                    bubble.animationPosition += deltaTime.toFloat() / bubble.duration.toFloat()
                }

                // Bubbles past the end of their path are dropped.
                bubbles = bubbles.filter { bubble -> bubble.animationPosition <= 1f }

                // A lane only fires while its timer is positive. onBubbleTimeout → addBubble sets
                // it again, keeping the chain going.
                if (frontTimeout > 0) {
                    frontTimeout -= deltaTime
                    if (frontTimeout <= 0) {
                        onBubbleTimeout(true)
                    }
                }

                if (backTimeout > 0) {
                    backTimeout -= deltaTime
                    if (backTimeout <= 0) {
                        onBubbleTimeout(false)
                    }
                }

                // Requests the next frame, which makes draw() an ongoing animation loop while
                // shadows are visible.
                invalidateSelf()
            }
        }

        if (whitePaint.alpha > 0) {
            canvas.drawPath(clipPath, whitePaint)
        }

        // The logo is clipped to the same shape and placed using the offset and scale from
        // updateLogoTransform.
        logoBitmap?.let { bitmap ->
            if (logoPaint.alpha > 0) {
                canvas.save()
                canvas.clipPath(clipPath)
                canvas.translate(logoOffsetX, logoOffsetY)
                canvas.scale(logoScale, logoScale)
                canvas.drawBitmap(bitmap, 0f, 0f, logoPaint)
                canvas.restore()
            }
        }

    }

    /**
     * Fades shadowPaint between 0 and 77 using the default animator duration. It does nothing if
     * the requested state is already set.
     */
    fun setShadowVisible(visible: Boolean) {
        if (visible != shadowVisible) {
            shadowVisible = visible
            val targetAlpha = if (visible) 77 else 0
            shadowAnimator?.cancel()
            shadowAnimator = null
            val animator = ValueAnimator.ofInt(shadowPaint.alpha, targetAlpha).apply {
                addUpdateListener {
                    val alphaValue = it.animatedValue as Int
                    if (shadowPaint.alpha != alphaValue) {
                        shadowPaint.alpha = alphaValue
                        if (alphaValue == 0) {
                            // Once fully faded out, every bubble is discarded, so the next start
                            // seeds fresh ones.
                            bubbles = listOf()
                        }
                        invalidateSelf()
                    }
                }
            }
            // The animator is started through runOnUiThread, but it is stored right away, so a
            // later call can cancel it even before it starts.
            activity.runOnUiThread {
                animator.start()
            }
            shadowAnimator = animator
        }
    }

    /**
     * Requests the logo asynchronously. A null URL clears any pending request and fades the
     * current logo out.
     */
    fun loadLogo(logoUrl: String?, animated: Boolean) {
        if (logoUrl != null) {
            // The weak reference keeps a slow load from holding this drawable alive.
            val weakRef = WeakReference(this)
            val callback: Function2<Drawable, AssetLocation, Unit> = object : Function2<Drawable, AssetLocation, Unit> {
                override fun invoke(drawable: Drawable, location: AssetLocation) {
                    val self = weakRef.get()
                    // Only the most recently requested logo is applied.
                    if (self != null && this === self.pendingLoadCallback) {
                        val bitmap = (drawable as? BitmapDrawable)?.bitmap
                        if (bitmap != null) {
                            // Logos loaded from the external location always fade in, even when
                            // animated is false.
                            val shouldAnimate = animated || location == AssetLocation.EXTERNAL
                            self.setLogo(bitmap, shouldAnimate)
                        }
                    }
                }
            }
            pendingLoadCallback = callback
            SupercellId.sharedServices.assets.loadAsset(logoUrl, callback)
        } else {
            pendingLoadCallback = null
            setLogo(null, animated)
        }
    }

    /**
     * Rebuilds the clip path only when the radius actually changes.
     */
    fun setCornerRadius(radius: Float) {
        if (cornerRadius != radius) {
            cornerRadius = radius
            updateClipPath(bounds)
            invalidateSelf()
        }
    }

    /**
     * A non-null logo replaces the bitmap and its transform immediately. Only the alpha is faded.
     */
    fun setLogo(logo: Bitmap?, animated: Boolean) {
        val targetAlpha = if (logo == null) 0 else 255
        if (logo != null) {
            logoBitmap = logo
            updateLogoTransform(bounds)
        }
        logoAnimator?.cancel()
        logoAnimator = null
        if (logoPaint.alpha != targetAlpha) {
            if (animated) {
                val animator = ValueAnimator.ofInt(logoPaint.alpha, targetAlpha).apply {
                    // Fading in waits 175 ms before a 175 ms fade, while fading out starts at
                    // once.
                    startDelay = if (logo == null) 0L else 175L
                    duration = 175L
                    addUpdateListener {
                        val alphaValue = it.animatedValue as Int
                        if (logoPaint.alpha != alphaValue) {
                            logoPaint.alpha = alphaValue
                        }
                        invalidateSelf()
                        // The bitmap is released only after a fade-out reaches 0. A fade-in
                        // started later cancels this animator first.
                        if (logoPaint.alpha == 0 && logo == null) {
                            logoBitmap = null
                        }
                    }
                }
                activity.runOnUiThread {
                    animator.start()
                }
                logoAnimator = animator
            } else {
                // Without animation, alpha jumps straight to the target, and a null logo keeps its
                // bitmap at alpha 0.
                if (logoPaint.alpha != targetAlpha) {
                    logoPaint.alpha = targetAlpha
                }
                invalidateSelf()
            }
        }
    }

    /**
     * Visible means the white overlay has alpha 0, showing the gradient. Repeating the same state
     * with animated=true leaves any running fade alone, while animated=false snaps to the target.
     */
    fun setBackgroundVisible(visible: Boolean, animated: Boolean) {
        val targetAlpha = if (visible) 0 else 255
        if (visible == backgroundVisible) {
            if (!animated) {
                whiteAnimator?.cancel()
                whiteAnimator = null
                setWhiteAlpha(targetAlpha)
            }
        } else {
            backgroundVisible = visible
            whiteAnimator?.cancel()
            whiteAnimator = null
            if (animated) {
                val animator = ValueAnimator.ofInt(whitePaint.alpha, targetAlpha).apply {
                    addUpdateListener {
                        setWhiteAlpha(animatedValue as Int)
                    }
                }
                activity.runOnUiThread {
                    animator.start()
                }
                whiteAnimator = animator
            } else {
                setWhiteAlpha(targetAlpha)
            }
        }
    }

    /**
     * Invalidates even if the alpha is unchanged, so a snap always redraws.
     */
    fun setWhiteAlpha(alpha: Int) {
        if (whitePaint.alpha != alpha) {
            whitePaint.alpha = alpha
        }
        invalidateSelf()
    }

    /**
     * Shared by the gradient, bubbles, white overlay and logo. It is rebuilt by updateClipPath on
     * bounds or radius changes.
     */
    val clipPath = Path()

    fun updateClipPath(bounds: Rect) {
        clipPath.reset()
        if (cornerRadius > 0f) {
            // Only the top corners are rounded.
            val radii = FloatArray(8) { index ->
                if (index < 4) cornerRadius else 0f
            }
            clipPath.addRoundRect(RectF(bounds), radii, Path.Direction.CW)
        } else {
            clipPath.addRect(RectF(bounds), Path.Direction.CW)
        }
    }

    /**
     * Scales the logo to cover a box enlarged by the padding imbalance, then centers it with a
     * shift of half that imbalance. Example: width 1000, left 0, right 100 gives a padded width of
     * 1100; a logo 500 wide gets scale 2.2 on x and offsetX = (1000 − 1100 + 0 − 100) / 2 = −100.
     */
    fun updateLogoTransform(bounds: Rect) {
        logoBitmap?.let { logo ->
            val boundsWidth = bounds.width().toFloat()
            val boundsHeight = bounds.height().toFloat()
            val logoWidth = logo.width
            val logoHeight = logo.height

            val paddedWidth = boundsWidth - (paddingLeft + paddingRight).toFloat() + 2 * maxOf(paddingLeft, paddingRight)
            val paddedHeight = boundsHeight - (paddingTop + paddingBottom).toFloat() + 2 * maxOf(paddingTop, paddingBottom)
            // Taking the larger ratio makes the logo fill both dimensions, cropping the overflow.
            val scale = maxOf(paddedWidth / logoWidth.toFloat(), paddedHeight / logoHeight.toFloat())
            val offsetX = (boundsWidth - logoWidth.toFloat() * scale + paddingLeft - paddingRight.toFloat()) * 0.5f
            val offsetY = (boundsHeight - logoHeight.toFloat() * scale + paddingTop - paddingBottom.toFloat()) * 0.5f

            logoOffsetX = offsetX
            logoOffsetY = offsetY
            logoScale = scale
        }
    }

    /**
     * One RectF reused for every bubble draw. Each set() overwrites it before drawBitmap reads it.
     */
    val tempRect = RectF()

    override fun onBoundsChange(bounds: Rect?) {
        if (bounds != null) {
            // The gradient is centered at the bottom-left corner with a radius of 1.25 ×
            // screenMinSize and clamped beyond that.
            gradientPaint.shader = RadialGradient(
                0f, 
                bounds.height().toFloat(), 
                screenMinSize * 1.25f, 
                GRADIENT_COLORS, 
                GRADIENT_STOPS, 
                Shader.TileMode.CLAMP
            )
            updateClipPath(bounds)
            // boundsReady is set before startBubbles, because the guard in startBubbles checks it.
            boundsReady = true
            startBubbles()

            val screenWidth = screenBounds.value.width().toFloat()
            val screenHeight = screenBounds.value.height().toFloat()
            val normalizedWidth = 1f / SQRT_TWO
            val diagonalLength = sqrt(screenHeight * screenHeight + screenWidth * screenWidth)
            val rotationAngle = atan(screenHeight / screenWidth)
            // Equivalent to (width + height) / (2√2), the distance of the screen center along the
            // rotated axis. Example: 1080×1920 gives 3000 / 2.83 ≈ 1061.
            val adjustedDiagonal = diagonalLength * cos(rotationAngle - 0.7853982f) / 2.0f

            nearOffset = 10f * Density.dp * normalizedWidth
            farOffset = adjustedDiagonal + 15f * Density.dp * normalizedWidth
            // The band ends 25dp before that center line, and the back lane starts 15dp past it.
            bubbleAreaHeight = adjustedDiagonal - 25f * Density.dp * normalizedWidth

            startBubbles()
            updateLogoTransform(bounds)
        }
    }

    /**
     * Alpha and color filters from callers are ignored. Transparency comes only from the internal
     * paints.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    /**
     * A starting value of −1 means any random index is accepted on the first pick.
     */
    var lastIconIndex = -1
    var lastSmallIndex = -1
}

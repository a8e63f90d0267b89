/*
 * Shows a loading indicator of three icons in a row that bounce in a staggered loop once their
 * images have loaded. The constructor adds the icons and records, for each one, the asset keys of
 * its image and optional alternate image. Attaching to a window requests every key not yet cached,
 * and each arrival goes through onDrawableLoaded, which applies all images and starts the loop
 * only when nothing is missing and the bar is attached. Visibility changes and detaching start or
 * cancel the looping AnimatorSet, and onMeasure rescales the spacing and icon sizes to the bar's
 * measured height.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.LinearLayoutCompat
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashMap

@SuppressLint("RestrictedApi")
class ProgressBar : LinearLayoutCompat {
    companion object {
        @JvmStatic
        fun onDrawableLoaded(bar: ProgressBar, drawable: Drawable, cacheKey: String) {
            val missingDrawables = synchronized(drawable) {
                bar.drawableCache[cacheKey] = drawable
                bar.missingDrawables
            }
            if (missingDrawables.isEmpty() && bar.attached) {
                bar.drawablesLoaded = true
                val bars = ArrayList<ProgressBarIcon>(bar.childCount)
                for (i in 0 until bar.childCount) {
                    (bar.getChildAt(i) as? ProgressBarIcon)?.apply {
                        bars.add(this)
                    }
                }
                bars.forEach { icon ->
                    bar.iconSpecs[icon]?.let { (imageKey, altKey) ->
                        val drawable = bar.drawableCache[imageKey]
                        // Shadows start invisible in each icon, so they appear together with the
                        // images.
                        icon.shadow.alpha = 1f
                        icon.image.setImageDrawable(drawable)
                        altKey?.let { icon.altDrawable = bar.drawableCache[altKey] }
                    }
                }
                // A load that completes while the bar is hidden only marks it ready;
                // onVisibilityChanged starts the loop when the bar becomes shown.
                if (bar.isShown) {
                    bar.startAnimations()
                }
            }
        }
    }

    /**
     * Posted by onMeasure so that the child's layout params change after the current measure pass
     * instead of during it; a height of 220 gives a width of (220 × 34/110).toInt() = 68.
     */
    class ResizeRunnable(val view: View, val measuredHeight: Int) : Runnable {
        override fun run() {
            view.layoutParams = view.layoutParams.apply {
                height = measuredHeight
                // keeps the 34:110 aspect ratio of an icon
                width = (measuredHeight * (34f / 110f)).toInt()
            }
        }
    }
    /**
     * AnimatorSet.cancel also delivers onAnimationEnd, so the cancelled flag keeps a cancelled
     * loop from restarting itself; a detached bar is not restarted either.
     */
    class LoopAnimatorListener(val set: AnimatorSet, val bar: ProgressBar, val list: List<Animator>) : Animator.AnimatorListener {
        private var cancelled = false
        override fun onAnimationCancel(animation: Animator?) {
            cancelled = true
        }
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            if (bar.attached && !cancelled) {
                set.start()
            }
        }

        override fun onAnimationStart(animation: Animator?) {
        }
    }

    /**
     * Maps each icon to its image key and its alternate key, which is null for icons without one;
     * insertion follows child order.
     */
    private val iconSpecs: LinkedHashMap<ProgressBarIcon, Pair<String, String?>>
    /**
     * Loaded drawables by asset key; filled by onDrawableLoaded and kept across detach, so a
     * reattached bar does not request them again.
     */
    private val drawableCache = LinkedHashMap<String, Drawable>()
    /**
     * The running loop; non-null from startAnimations until it is cancelled here.
     */
    private var loopAnimator: AnimatorSet? = null

    @Suppress("MemberVisibilityCanBePrivate")
    var drawablesLoaded = false
        private set

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        setHorizontalGravity(Gravity.CENTER_HORIZONTAL)

        // A transparent divider only spaces the icons, 5 dp before, between and after them.
        dividerDrawable = ShapeDrawable().apply {
            intrinsicWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics).toInt()
            alpha = 0
        }
        showDividers = SHOW_DIVIDER_BEGINNING or SHOW_DIVIDER_MIDDLE or SHOW_DIVIDER_END
        // Lets the icons draw outside the bar's bounds.
        clipChildren = false
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34f, resources.displayMetrics).toInt()
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110f, resources.displayMetrics).toInt()
        // Three icons at a 34 × 110 dp design size, each centered vertically.
        for (n in 0 until 3) {
            addView(ProgressBarIcon(context, attrs, defStyleAttr), LinearLayoutCompat.LayoutParams(size, height).apply {
                gravity = Gravity.CENTER_VERTICAL
            })
        }
        // Keys are assigned by child index, and only the third icon gets an alternate image.
        iconSpecs = (0 until childCount).mapNotNull { n ->
            (getChildAt(n) as? ProgressBarIcon)?.let { icon ->
                when (n) {
                    0 -> Triple<ProgressBarIcon, String, String?>(icon, "loader_icon_1.png", null)
                    1 -> Triple<ProgressBarIcon, String, String?>(icon, "loader_icon_2.png", null)
                    2 -> Triple<ProgressBarIcon, String, String?>(icon, "loader_icon_3.png", "loader_icon_3_alt.png")
                    else -> null
                }
            }
        }.associateTo(LinkedHashMap()) { (icon, image, alt) -> icon to (image to alt) }
    }

    /**
     * Starts the loop when the bar becomes shown with none running, and cancels it when the bar
     * stops being shown; isShown also reflects ancestors, so hiding a parent stops the loop too.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        val shown = isShown
        if ((loopAnimator != null) != shown) {
            if (shown) {
                startAnimations()
            } else {
                loopAnimator?.cancel()
                loopAnimator = null
            }
        }
    }

    /**
     * Keys of every icon's image and alternate that are not cached yet; with nothing loaded, this
     * is all four keys.
     */
    private val missingDrawables: List<String> get() = (0 until childCount)
        .flatMap { n ->
            (getChildAt(n) as? ProgressBarIcon)?.let { icon ->
                listOfNotNull(iconSpecs[icon]?.first, iconSpecs[icon]?.second)
            } ?: emptyList()
        }
        .filterNot { drawableCache.containsKey(it) }

    /**
     * Builds one AnimatorSet per icon from its bounce, its squash and, when it has an alternate, a
     * drawable swap, then plays them all together in a set that restarts itself when it ends.
     */
    fun startAnimations() {
        if (!drawablesLoaded) return
        val list: List<Animator> = (0 until childCount).mapNotNull { n ->
            (getChildAt(n) as? ProgressBarIcon)?.let { icon ->
                val altAnimator = icon.altDrawable?.let { altDrawable ->
                    val drawable = icon.image.drawable
                    // The swap lasts 960 ms, the same as the icon's 120 + 480 + 360 ms bounce
                    // sequence.
                    ValueAnimator.ofObject(ThresholdTypeEvaluator, drawable, altDrawable).apply {
                        setDuration(960)
                        setInterpolator(LinearInterpolator())
                        addUpdateListener(ProgressBarIconListener(drawable, icon))
                    }
                }
                AnimatorSet().apply {
                    playTogether(listOfNotNull(icon.translateSet, icon.scaleXSet, icon.scaleYSet, altAnimator))
                    val groupStagger = 240.0
                    // Spreads the icons across 240 ms; with three children, icon n starts after 0,
                    // 80 or 160 ms.
                    val offset = groupStagger / childCount * n
                    setStartDelay(offset.toLong())
                }
            }
        }
        AnimatorSet().apply {
            // Every pass, including each restart by LoopAnimatorListener, waits 36 ms before the
            // staggered icons begin.
            setStartDelay(36L)
            playTogether(list)
            addListener(LoopAnimatorListener(this, this@ProgressBar, list))
            start()
        }.let {
            loopAnimator = it
        }
    }

    /**
     * Read by onDrawableLoaded and LoopAnimatorListener, which stop applying images or restarting
     * the loop once the bar is detached.
     */
    private var attached: Boolean = false

    override fun onAttachedToWindow() {
        // Set first, so the onDrawableLoaded call made from here sees the bar as attached.
        attached = true
        super.onAttachedToWindow()
        // Nothing is loaded inside the layout editor.
        if (isInEditMode) return
        // The load callbacks receive only a weak reference to this bar.
        val reference = WeakReference<ProgressBar>(this)
        val missing = missingDrawables
        missing.forEach { cacheKey ->
            SupercellId.sharedServices.assets.loadAsset(cacheKey, ProgressBarDrawableCallback(cacheKey, reference))
        }
        // Drawables that all arrived while detached are applied now.
        if (missing.isEmpty() && !drawablesLoaded) {
            // Passing an already cached entry back through onDrawableLoaded reuses its
            // apply-and-start path; it only stores the same drawable again.
            drawableCache.entries.firstOrNull()?.let { (key, drawable) -> onDrawableLoaded(this, drawable, key) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        // Stops the loop; LoopAnimatorListener also checks attached, so it does not restart it.
        loopAnimator?.cancel()
        loopAnimator = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredHeight = measuredHeight
        // Nothing can be scaled before the bar has a height.
        if (measuredHeight == 0) return
        when (val drawable = dividerDrawable) {
            is ShapeDrawable -> {
                // Spacing keeps 5 of the 110 design units; a measured height of 220 gives 10 px.
                val width = (5f * measuredHeight / 110f).toInt()
                if (drawable.intrinsicWidth != width) {
                    drawable.intrinsicWidth = width
                    // LinearLayoutCompat ignores a call that sets the same divider again, so it is
                    // cleared first to make the new intrinsic width take effect.
                    dividerDrawable = null
                    dividerDrawable = drawable
                }
            }
            else -> {
            }
        }
        val children = ArrayList<View>(childCount)
        for (i in 0 until childCount) {
            children.add(getChildAt(i))
        }
        children.forEach { view ->
            if (view.layoutParams.height != measuredHeight) {
                // Only children whose height differs are resized, so the posted change, which
                // triggers a new layout, settles after one round.
                view.post(ResizeRunnable(view, measuredHeight))
            }
        }
    }
}

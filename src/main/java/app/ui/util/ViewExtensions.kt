/*
 * View helpers for deferring work until layout, reading frames, inset updaters, pressed-state
 * feedback, inner shadows and keeping a field above the keyboard. Inset updaters live in a weak
 * map keyed by view, at most one per view. setInsetUpdater replaces them and fakes attach or
 * detach calls so the updaters see a consistent sequence. originalPaddingTop routes top padding
 * through an installed PaddingInsetUpdater instead of the view. The ViewExtensions object repeats
 * several helpers as static functions.
 */
package app.ui.util

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewParent
import android.view.accessibility.AccessibilityEvent
import android.widget.ScrollView
import app.backdrop.NinePatchFactory
import app.sound.SoundPlayer
import com.sellerex.id.SupercellId
import com.sellerex.id.view.RootFrameLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import display.Density
import interpolators.Interpolators
import java.util.WeakHashMap
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * Computed once by SdkLevelSupplier on first use, then cached.
 */
private val shadowLayerTypeLazy: Lazy<Int> = lazy(SdkLevelSupplier)

/**
 * Runs action at once if the view has had a layout pass. Otherwise a one-shot AfterLayoutListener
 * defers it until just after the next layout change, so callers cannot assume synchronous
 * execution.
 */
fun <T : View> T.afterLaidOut(action: (T) -> Unit) {
    if (isLaidOut) {
        action(this)
    } else {
        // The cast is needed because the listener passes a plain View, but it always passes this
        // same view.
        addOnLayoutChangeListener(AfterLayoutListener(this, action as (View) -> Unit))
    }
}

/**
 * Top-left comes from getLocationOnScreen and the size from the current width and height. For
 * example, a 100×40 view at (10, 200) gives Rect(10, 200, 110, 240).
 */
val View.frameOnScreen: Rect
    get() {
        val coords = intArrayOf(0, 0)
        getLocationOnScreen(coords)
        return Rect(coords[0], coords[1], coords[0] + width, coords[1] + height)
    }

/**
 * Same as frameOnScreen, but relative to the window.
 */
val View.frameOnWindow: Rect
    get() {
        val coords = intArrayOf(0, 0)
        getLocationInWindow(coords)
        return Rect(coords[0], coords[1], coords[0] + width, coords[1] + height)
    }

val View.marginLayoutParams: ViewGroup.MarginLayoutParams?
    get() = layoutParams as? ViewGroup.MarginLayoutParams

/**
 * Weak keys let an unreferenced view be collected together with its updater.
 */
val insetUpdaters = WeakHashMap<View, RootAttachListener>()

/**
 * When a PaddingInsetUpdater is installed, reads and writes go to its paddingTopValue rather than
 * to the view's own padding.
 */
var View.originalPaddingTop: Int
    get() = (insetUpdaters[this] as? PaddingInsetUpdater)?.paddingTopValue ?: paddingTop
    set(value) {
        val updater = insetUpdaters[this] as? PaddingInsetUpdater
        if (updater != null) {
            updater.paddingTopValue = value
        } else if (value != paddingTop) {
            setPadding(paddingLeft, value, paddingRight, paddingBottom)
        }
    }

/**
 * Repeats measure and layout synchronously at the current measured size and bounds, without
 * waiting for a layout pass.
 */
fun <T : View> T.relayout() {
    measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY))
    layout(left, top, right, bottom)
}

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun WidthAdjustingMultilineButton.setButtonEnabledAlpha(dimmed: Boolean) {
    val prevColor = currentTextColor
    // Alpha becomes 128 (0.5 × 255 = 127.5, rounded) when dimmed is true, 255 otherwise; RGB is
    // kept.
    val alpha = 255 * if (dimmed) 0.5f else 1f
    val r = Color.red(prevColor)
    val g = Color.green(prevColor)
    val b = Color.blue(prevColor)
    val newColor = Color.argb(alpha.roundToInt(), r, g, b)
    setTextColor(newColor)
}

/**
 * Writes the absolute margin on the end side, left in RTL and right otherwise, as well as
 * marginEnd.
 */
fun View.setEndMargin(margin: Int) {
    marginLayoutParams?.apply {
        if (this@setEndMargin.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            leftMargin = margin
        } else {
            rightMargin = margin
        }
        setMarginEnd(margin)
    }
}

fun View.setInsetUpdater(updater: RootAttachListener) {
    // Attachment is read before anything changes, so the old updater's detach and the new one's
    // attach use the same state.
    val isAttached = isAttachedToWindow
    val prevUpdater = insetUpdaters.remove(this)
    if (prevUpdater != null) {
        removeOnAttachStateChangeListener(prevUpdater)
        if (isAttached) {
            // An attached view gets no real detach event here, so the old updater is told
            // directly.
            prevUpdater.onViewDetachedFromWindow(this)
        }
    }
    insetUpdaters[this] = updater
    addOnAttachStateChangeListener(updater)
    if (isAttached) {
        // An already attached view sends no attach event, so the new updater is started directly.
        updater.onViewAttachedToWindow(this)
    }
}

fun View.setPaddingInsetUpdater(insetFlags: Int, extraFlags: Int, force: Boolean) {
    val newUpdater = PaddingInsetUpdater(insetFlags, extraFlags, force)
    val updater = insetUpdaters[this]
    // When the new updater compares equal to the installed one, nothing is replaced and no attach
    // or detach calls happen.
    if (updater == newUpdater) {
        return
    }
    setInsetUpdater(newUpdater)
}

/**
 * A negative soundIndex disables the click sound, and a negative style disables the pressed
 * animation. Style 0 scales to 0.95 and style 1 fades to half alpha. Any other non-negative style
 * tracks pressed state but animates nothing.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setTouchFeedback(style: Int, soundIndex: Int) {
    // UI sound effects for accessibility clicks
    if (soundIndex >= 0) {
        setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View?, eventType: Int) {
                // Super runs first, so the event is still dispatched normally before the sound.
                super.sendAccessibilityEvent(host, eventType)
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    // An index past the end of SoundEffect.ALL falls back to ALL[0].
                    SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.ALL.getOrNull(soundIndex) ?: SoundPlayer.SoundEffect.ALL[0])
                }
            }
        })
    }
    // Visual pressed state feedback
    if (style < 0) return
    // A mutable holder lets the touch lambda keep pressed state across events.
    val pressed = Ref.BooleanRef()
    pressed.element = false
    val configuration = ViewConfiguration.get(context)
    val touchSlop = configuration.scaledTouchSlop
    // Returning false leaves the event unconsumed, so normal click handling still runs.
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressed.element = true
                when (style) {
                    0 -> v.animate().scaleX(0.95f).scaleY(0.95f).setInterpolator(Interpolators.OVERSHOOT).setDuration(180L).start()
                    1 -> v.animate().alpha(0.5f).setInterpolator(Interpolators.DECELERATE).setDuration(100L).start()
                }
            }
            MotionEvent.ACTION_UP -> {
                pressed.element = false
                when (style) {
                    0 -> v.animate().scaleX(1f).scaleY(1f).setInterpolator(Interpolators.ANTICIPATE).setDuration(120L).start()
                    1 -> v.animate().alpha(1f).setInterpolator(Interpolators.DECELERATE).setDuration(100L).start()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (pressed.element) {
                    val x = event.x
                    val y = event.y
                    val slopSquare = touchSlop
                    // event.x and event.y are view-relative, and the bounds widen the view by
                    // touchSlop on each side. For example, with width 200 and slop 16, the press
                    // is released once x < -16 or x >= 216.
                    if (x < -slopSquare || y < -slopSquare ||
                            x >= v.right - v.left + slopSquare ||
                            y >= v.bottom - v.top + slopSquare) {
                        pressed.element = false
                        when (style) {
                            0 -> v.animate().scaleX(1f).scaleY(1f).setInterpolator(Interpolators.ANTICIPATE).setDuration(120L).start()
                            1 -> v.animate().alpha(1f).setInterpolator(Interpolators.DECELERATE).setDuration(100L).start()
                        }
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                pressed.element = false
                when (style) {
                    0 -> v.animate().scaleX(1f).scaleY(1f).setInterpolator(Interpolators.ANTICIPATE).setDuration(120L).start()
                    1 -> v.animate().alpha(1f).setInterpolator(Interpolators.DECELERATE).setDuration(100L).start()
                }
            }
        }
        false
    }
}

/** The form with a sound: [soundEffect] on click, null for none; [style] as above. */
fun View.setTouchFeedback(soundEffect: SoundPlayer.SoundEffect? = SoundPlayer.SoundEffect.BUTTON_01, style: Int = 0) =
    setTouchFeedback(style, soundEffect?.ordinal ?: -1)

/** The name callers also use. */
fun View.touchFeedback(style: Int, soundIndex: Int) = setTouchFeedback(style, soundIndex)

/**
 * Sets the cached layer type, then replaces a plain color background with a nine-patch of the same
 * color. Its offset, radius and corner radius are scaled by density. Other backgrounds are left
 * alone.
 */
fun View.setupBackgroundInnerShadow() {
    setLayerType(innerShadowLayerType(), null)
    val bg = background as? ColorDrawable
    if (bg != null) {
        background = NinePatchFactory.createNinePatch(
            resources,
            bg.color,
            dx = 0f * Density.scale,
            dy = 1f * Density.scale,
            radius = 1f * Density.scale,
            cornerRadius = 8f * Density.scale)
    }
}

/**
 * On API 28 and above the extra inset is 0. Below that, it is how far the scroll view's bottom
 * reaches past the visible area of the nearest RootFrameLayout, capped at that layout's bottom
 * inset.
 */
fun ScrollView.scrollToViewAboveKeyboard(view: View) {
    val contentBottomInset = when {
        Build.VERSION.SDK_INT >= 28 -> 0
        else -> {
            // nearest RootFrameLayout ancestor
            var contentRootView: ViewParent? = parent
            // The walk stops at a RootFrameLayout or at the first parent that is not a View, which
            // then yields null.
            while (contentRootView is View && contentRootView !is RootFrameLayout) {
                contentRootView = (contentRootView as View).parent
            }
            val contentRootFrameLayout = contentRootView as? RootFrameLayout

            if (contentRootFrameLayout == null) {
                0
            } else {
                val contentRootRect = contentRootFrameLayout.frameOnScreen
                val scrollViewRect = frameOnScreen
                val contentBottomInset = contentRootFrameLayout.systemWindowInsets.bottom
                val contentMaxVisibleBottomY = contentRootRect.bottom - contentBottomInset

                // Example with root bottom 2000 and inset 800, so the visible bottom is 1200: a
                // scroll bottom of 1100 gives 0, 1500 gives 300, and 2100 is capped at 800.
                when {
                    scrollViewRect.bottom < contentMaxVisibleBottomY -> 0
                    scrollViewRect.bottom - contentMaxVisibleBottomY > contentBottomInset -> contentBottomInset
                    else -> scrollViewRect.bottom - contentMaxVisibleBottomY
                }
            }
        }
    }

    // Posted so positions are read after pending layout. It scrolls only by how far the view's
    // bottom passes the visible bottom.
    post {
        val location = intArrayOf(0, 0)
        view.getLocationInWindow(location)
        val viewBottom = location[1] + view.height

        getLocationInWindow(location)
        // The visible bottom subtracts padding, the keyboard inset and a 4 dp margin. For example,
        // top 100, height 1000, padding 20, inset 300 and scale 2 give 772, so a view bottom of
        // 900 scrolls by 128.
        val scrollViewVisibleBottomY = location[1] + height - paddingBottom - contentBottomInset - (4 * Density.scale).toInt()
        if (viewBottom > scrollViewVisibleBottomY) {
            smoothScrollBy(0, viewBottom - scrollViewVisibleBottomY)
        }
    }
}

/**
 * Collapses the scale to 0 immediately, then after layout posts ScaleInRunnable for this view once
 * delay milliseconds pass.
 */
fun View.scaleInDelayed(delay: Long) {
    scaleY = 0f
    scaleX = 0f
    afterLaidOut(object : (View) -> Unit {
        override fun invoke(laidOutView: View) {
            postDelayed(ScaleInRunnable(this@scaleInDelayed), delay)
        }
    })
}

/**
 * Every call returns the same cached value.
 */
fun View.innerShadowLayerType(): Int = shadowLayerTypeLazy.value

/**
 * The static forms of the helpers above, as callers write them: `ViewExtensions.frameOnScreen(view)`.
 */
object ViewExtensions {
    @JvmStatic
    fun frameOnScreen(view: View): Rect = view.frameOnScreen

    @JvmStatic
    fun frameOnWindow(view: View): Rect = view.frameOnWindow

    @JvmStatic
    fun getMarginLayoutParams(view: View): ViewGroup.MarginLayoutParams? = view.marginLayoutParams

    @JvmStatic
    fun marginLayoutParams(view: View): ViewGroup.MarginLayoutParams? = view.marginLayoutParams

    @JvmStatic
    fun setButtonEnabledAlpha(button: WidthAdjustingMultilineButton, dimmed: Boolean) = button.setButtonEnabledAlpha(dimmed)

    /**
     * Same effect as setButtonEnabledAlpha.
     */
    @JvmStatic
    fun setDimmed(button: WidthAdjustingMultilineButton, dimmed: Boolean) = button.setButtonEnabledAlpha(dimmed)

    @JvmStatic
    fun scrollToViewAboveKeyboard(scrollView: ScrollView, view: View) = scrollView.scrollToViewAboveKeyboard(view)

    @JvmStatic
    fun <T : View> afterLaidOut(view: T, action: (T) -> Unit) = view.afterLaidOut(action)

    @JvmStatic
    fun removeFromParent(view: View) = view.removeFromParent()

    @JvmStatic
    fun scaleInDelayed(view: View, delay: Long) = view.scaleInDelayed(delay)

    /**
     * Goes through originalPaddingTop, so an installed PaddingInsetUpdater's value takes
     * precedence over the view's padding.
     */
    @JvmStatic
    fun getTopPadding(view: View): Int = view.originalPaddingTop

    @JvmStatic
    fun setTopPadding(view: View, padding: Int) {
        view.originalPaddingTop = padding
    }
}

/*
 * Lets a view be swiped away sideways or upward. DOWN records the raw start point and opens a
 * VelocityTracker; MOVE picks horizontal or upward-only vertical swiping once the slop is passed
 * and moves the view with the finger; UP either animates the view out and calls onDismiss when
 * that animation ends, or springs it back, while CANCEL always springs back. UP and CANCEL then
 * reset every gesture field.
 */
package app.donation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import app.ui.util.ViewExtensions
import interpolators.Interpolators

class SwipeDismissListener(val view : android.view.View, private val onDismiss : () -> Unit) : View.OnTouchListener {

    /**
     * Pixels a finger must travel before a move counts as a swipe; also taken off the drag so the
     * view does not jump when a swipe starts.
     */
    private val touchSlop : Int
    private val minFlingVelocity : Int
    private val maxFlingVelocity : Int
    /**
     * Distance used to slide the view fully off to either side; 0 means not yet measured.
     */
    private var rootWidth : Int = 0
    private var bottomInset : Int = 0
    private var downX : Float = 0f
    private var downY : Float = 0f
    private var dragX : Float = 0f
    private var dragY : Float = 0f
    private var velocityTracker : VelocityTracker? = null
    private var swiping = false
    private var swipingVertical = false
    private var swipeStartOffset = 0

    init {
        val configuration = ViewConfiguration.get(view.context)
        touchSlop = configuration.scaledTouchSlop
        // Sixteen times the platform minimum, so only fast flicks count as flings; with a platform
        // value of 50 px/s the threshold would be 800 px/s.
        minFlingVelocity = configuration.scaledMinimumFlingVelocity * 16
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
    }

    override fun onTouch(v : View?, event : MotionEvent) : Boolean {
        // Shifts the event's local coordinates by the current drag; the raw coordinates used for
        // every delta below are unaffected.
        event.offsetLocation(dragX, dragY)
        // Measured on touch rather than in init; a result of 0 is measured again on the next
        // event.
        if (rootWidth == 0) {
            val rootView = view.rootView
            rootWidth = rootView.width - rootView.paddingLeft - rootView.paddingRight
            // Content width plus twice the larger side padding: a 1080 px root with paddings 40
            // and 20 gives 1020 + 80 = 1100.
            rootWidth += (Math.max(rootView.paddingLeft, rootView.paddingRight) * 2)
        }
        if (bottomInset == 0) {
            val rect = ViewExtensions.frameOnWindow(view)
            bottomInset = rect.bottom
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                // One tracker per gesture; later events arriving without it return false, so
                // gestures that did not begin with a DOWN here are ignored.
                this.velocityTracker = VelocityTracker.obtain()
                this.velocityTracker!!.addMovement(event)
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                val velocityTracker = this.velocityTracker ?: return false
                view.animate()
                        .translationX(0.0f)
                        .translationY(0.0f)
                        .setDuration(150).setInterpolator(Interpolators.EASE_IN_OUT).setListener(null)
                // Released and cleared so the next DOWN starts fresh; this branch then falls
                // through to return false.
                velocityTracker.recycle()
                this.velocityTracker = null
                dragX = 0.0f
                dragY = 0.0f
                this.downX = 0.0f
                this.downY = 0.0f
                this.swiping = false
                this.swipeStartOffset = 0
                this.swipingVertical = false
            }
            MotionEvent.ACTION_UP -> {
                val velocityTracker = this.velocityTracker ?: return false
                val deltaX: Float = event.rawX - downX
                // Clamped to 0 or less so only upward travel counts; a 50 px downward drag gives
                // 0.
                val deltaY: Float = Math.min(0f, event.rawY - downY)
                velocityTracker.addMovement(event)
                velocityTracker.computeCurrentVelocity(1000)
                val velocityX = velocityTracker.xVelocity
                val velocityY = velocityTracker.yVelocity
                val absVelocityX = Math.abs(velocityX)
                val absVelocityY = Math.abs(velocityY)
                var dismissed = false

                if (this.swiping) {
                    // Fling: horizontal speed within the platform range and above the vertical
                    // speed.
                    if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX) {
                        val initialX = 0.0f
                        val translationX = view.translationX
                        val translationMult = if (velocityX < initialX) translationX else -translationX
                        val translationDelta: Float = Math.max(0.0f, translationMult + rootWidth)
                        // Remaining distance over fling speed: rootWidth 1080, translationX 200
                        // and velocityX 2000 give 880 px and 440 ms; flung left at -2000 the
                        // distance is 1280 and the time 640 ms.
                        val duration = (translationDelta / absVelocityX) * 1000
                        view.animate()
                                .translationX(if (velocityX < initialX) -rootWidth.toFloat() else rootWidth.toFloat())
                                .translationY(0.0f)
                                .setDuration(duration.toLong()).setInterpolator(Interpolators.LINEAR)
                                .setListener(object: AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        this@SwipeDismissListener.onDismiss()
                                    }
                                })
                        dismissed = true
                    }

                    else if (Math.abs(deltaX) > rootWidth / 3) {
                        view.animate()
                                .translationX(if (deltaX < 0) -rootWidth.toFloat() else rootWidth.toFloat())
                                .translationY(0.0f)
                                .setDuration(150).setInterpolator(Interpolators.EASE_IN_OUT)
                                .setListener(object: AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        this@SwipeDismissListener.onDismiss()
                                    }
                                })
                        dismissed = true
                    }

                    else {
                        view.animate()
                                .translationX(0.0f)
                                .translationY(0.0f)
                                .setDuration(150).setInterpolator(Interpolators.EASE_IN_OUT).setListener(null)
                    }
                }

                else if (this.swipingVertical) {
                    // A vertical fling needs upward velocity (negative velocityY) within range and
                    // above the horizontal speed.
                    if (minFlingVelocity <= absVelocityY && absVelocityY <= maxFlingVelocity && absVelocityX < absVelocityY && velocityY < 0) {
                        val translationYDelta = Math.max(0.0f, view.translationY + bottomInset)
                        // Same pacing rule: translationY -100 with bottomInset 300 leaves 200 px,
                        // which at 1000 px/s takes 200 ms.
                        val duration = (translationYDelta / absVelocityY) * 1000
                        view.animate()
                                .translationX(0.0f)
                                .translationY(-bottomInset.toFloat())
                                .setDuration(duration.toLong())
                                .setInterpolator(Interpolators.LINEAR)
                                .setListener(object: AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        this@SwipeDismissListener.onDismiss()
                                    }
                                })
                        dismissed = true
                    }

                    else if (deltaY < 0 && Math.abs(deltaY) > bottomInset / 2) {
                        view.animate()
                                .translationX(0.0f)
                                .translationY(-bottomInset.toFloat())
                                .setDuration(150)
                                .setInterpolator(Interpolators.EASE_IN_OUT)
                                .setListener(object: AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        this@SwipeDismissListener.onDismiss()
                                    }
                                })
                        dismissed = true
                    }

                    else {
                        view.animate()
                                .translationX(0.0f)
                                .translationY(0.0f)
                                .setDuration(150).setInterpolator(Interpolators.EASE_IN_OUT).setListener(null)
                    }
                }

                velocityTracker.recycle()
                this.velocityTracker = null
                this.dragX = 0.0f
                this.dragY = 0.0f
                this.downX = 0.0f
                this.downY = 0.0f
                this.swiping = false
                this.swipeStartOffset = 0
                this.swipingVertical = false
                // A non-dismissing UP falls through to false, leaving the release to the view's
                // own handling.
                if (dismissed) return true
            }
            MotionEvent.ACTION_MOVE -> {
                val velocityTracker = this.velocityTracker ?: return false
                velocityTracker.addMovement(event)
                val deltaX = event.rawX - downX
                val deltaY = Math.min(0.0f, event.rawY - downY)

                // Once a swipe starts, the view's own touch handling gets a cancel event
                if (!swipingVertical && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    // Horizontal swiping needs sideways travel beyond the slop with upward travel
                    // under half of it, e.g. 40 px across and 15 px up.
                    swiping = true
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    val cancelEvent = MotionEvent.obtain(event)
                    // The copy becomes a cancel for the same pointer index, ending any press the
                    // view was tracking.
                    cancelEvent.action = (MotionEvent.ACTION_CANCEL or (event.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT))
                    view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                // Vertical swiping needs upward travel beyond the slop with sideways travel under
                // half of it; a downward drag never qualifies because deltaY is clamped to 0.
                if (!swiping && deltaY < -touchSlop && Math.abs(deltaX) < Math.abs(deltaY) / 2) {
                    swipingVertical = true
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    val cancelEvent = MotionEvent.obtain(event)
                    cancelEvent.action = (MotionEvent.ACTION_CANCEL or (event.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT))
                    view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                if (swiping) {
                    if (swipeStartOffset == 0) {
                        // Set once, pointing against the drag: deltaX 30 with slop 24 gives offset
                        // -24 and translationX 6, so the view starts from where the slop ended.
                        swipeStartOffset = if (deltaX < 0) touchSlop else -touchSlop
                    }
                    dragX = deltaX
                    view.translationX = deltaX + swipeStartOffset
                    return true
                }

                else if (swipingVertical) {
                    this.dragY = deltaY
                    // Slop is taken off and the result clamped so the view never moves down:
                    // deltaY -40 with slop 24 gives translationY -16.
                    view.translationY = Math.min(0.0f, deltaY + touchSlop)
                    return true
                }
            }
        }
        return false
    }
}

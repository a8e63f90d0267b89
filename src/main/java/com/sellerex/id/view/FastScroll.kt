/*
 * Runs a fast-scroll strip for a RecyclerView in both directions. A drag that starts near the edge
 * maps the finger's height to an adapter position, scrolls the list there and shows that
 * position's section title in a bubble. Going the other way, ScrollListener turns the list's
 * visible range into a fraction and moves the thumb and bubble to match. setRecyclerView must be
 * called first, since drags return early while no list is attached. bubbleAnimator and
 * hideBubbleRunnable are the shared state that lets a new drag cancel a pending fade-out.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import display.Density

/**
 * Strip of controls laid beside a RecyclerView. A drag near its edge picks an item by touch
 * height, and a bubble shows that item's section name when the adapter is a SectionTitleProvider.
 */
class FastScroll(context: Context, attrs: AttributeSet?, defStyle: Int) : LinearLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Each listener is a single stored instance, so setRecyclerView can later remove the same
     * object that it added.
     */
    private val scrollListener = ScrollListener()
    private val layoutChangeListener = LayoutChangeListener()
    private val adapterObserver = AdapterDataObserver()
    private val hideBubbleRunnable = HideBubbleRunnable()
    private var bubbleAnimator: ObjectAnimator? = null

    private var recyclerViewRef: RecyclerView? = null

    init {
        orientation = HORIZONTAL
        clipChildren = false
        // Inflating with this view as the root attaches the layout's children here, and every
        // findViewById call below relies on ids that come from that layout.
        LayoutInflater.from(context).inflate(R.layout.fastscroll, this)
    }

    private fun getIndexedAdapter(): SectionTitleProvider? {
        return recyclerViewRef?.adapter as? SectionTitleProvider
    }

    /**
     * Maps a touch height to an item position. The top and bottom half-thumb bands pin to the
     * ends. For example, with height 1000, a thumb 100 high and 90 items, y=550 gives (550-50)/900
     * ≈ 0.556, which becomes position 50.
     */
    private fun setRecyclerViewPosition(y: Float) {
        val rv = recyclerViewRef ?: return
        val itemCount = rv.adapter?.itemCount ?: 0

        // An empty adapter has no position to pick, and itemCount - 1 in the clamp would be -1.
        if (itemCount == 0) {
            return
        }

        val proportion = when {
            // The thumb height / 2 is integer division, so a 101-pixel thumb gives a band of 50.
            y <= findViewById<ImageView>(R.id.fastscroll_thumb).height / 2 -> 0f
            y >= height - findViewById<ImageView>(R.id.fastscroll_thumb).height / 2 -> 1f
            else -> (y - findViewById<ImageView>(R.id.fastscroll_thumb).height / 2) / (height - findViewById<ImageView>(R.id.fastscroll_thumb).height)
        }

        // A proportion of 1f gives itemCount, which is one past the end, so the clamp below pulls
        // it back to itemCount - 1.
        val targetPos = (proportion * itemCount).toInt()
        val clampPos = when {
            targetPos < 0 -> {
                0
            }
            targetPos > itemCount - 1 -> {
                itemCount - 1
            }
            else -> {
                targetPos
            }
        }
        // Only the list is scrolled here; the thumb is moved by ScrollListener when the list
        // reports the scroll.
        rv.scrollToPosition(clampPos)
        val sectionName = getIndexedAdapter()?.getSectionTitle(clampPos)

        if (sectionName != null) {
            val bubble = this.findViewById<FrameLayout>(R.id.fastscroll_bubble)
            if (bubble.visibility == View.INVISIBLE) {
                // The hide animation is cancelled before the bubble is made visible, because its
                // cancel callback sets the bubble to INVISIBLE and would otherwise undo the show.
                bubbleAnimator?.cancel()
                handler.removeCallbacks(hideBubbleRunnable)

                val adapter = getIndexedAdapter()
                if (adapter != null) {
                    ObjectAnimator.ofFloat(this.findViewById<FrameLayout>(R.id.fastscroll_bubble), View.ALPHA, 0f, 1f)
                        .setDuration(100)
                        .apply {
                            this@FastScroll.findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility = View.VISIBLE
                            start()
                        }
                }
            }

            this.findViewById<TextView>(R.id.fastscroll_bubble_button).text = sectionName
        } else if (bubbleAnimator == null) {
            hideBubble()
        }
    }

    private fun setScrollPosition(y: Float) {
        // y is taken as a fraction of this view's height, so the thumb's top runs from 0 to height
        // - handleHeight. For example, with height 1000, a thumb 100 high and y=500, the thumb's
        // top lands at 450.
        val position = y / height.toFloat()

        val handleHeight = findViewById<ImageView>(R.id.fastscroll_thumb).height
        val bubbleHeight = findViewById<FrameLayout>(R.id.fastscroll_bubble).height

        // This is the distance from the bubble's top to the middle of its tail, used below to set
        // the bubble's top so that the tail's middle meets the thumb's middle.
        val tipToBubbleTabTipDistance = findViewById<ImageView>(R.id.fastscroll_bubble_tail).y + findViewById<ImageView>(R.id.fastscroll_bubble_tail).height * 0.5

        findViewById<ImageView>(R.id.fastscroll_thumb).y = ((height - handleHeight) * position)
            .toInt().clamp(0, height - handleHeight).toFloat()

        // Line up the middle of the bubble's tail with the middle of the thumb
        findViewById<FrameLayout>(R.id.fastscroll_bubble).y = ((findViewById<ImageView>(R.id.fastscroll_thumb).y + handleHeight * 0.5 - tipToBubbleTabTipDistance).toInt().clamp(0, height - bubbleHeight)).toFloat()
    }

    /**
     * The animator is stored so that a new drag can cancel it. Both the end and cancel paths leave
     * the bubble INVISIBLE and clear the field, which is the state setRecyclerViewPosition checks
     * before fading the bubble back in.
     */
    fun hideBubble() {
        ObjectAnimator.ofFloat(this.findViewById<FrameLayout>(R.id.fastscroll_bubble), View.ALPHA, 1f, 0f)
            .setDuration(100)
            .apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        this@FastScroll.findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility = View.INVISIBLE
                        bubbleAnimator = null
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        this@FastScroll.findViewById<FrameLayout>(R.id.fastscroll_bubble).visibility = View.INVISIBLE
                        bubbleAnimator = null
                    }
                })

                start()
            }
            .also { bubbleAnimator = it }
    }

    fun getRecyclerView(): RecyclerView? = recyclerViewRef

    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Dragging only starts inside a 40dp strip along the scrollbar's edge
                val isLayoutRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
                val startsAtRight = !isLayoutRtl && event.x >= width - 40 * Density.dp
                val startsAtLeft = isLayoutRtl && event.x <= 40 * Density.dp

                // Returning true on DOWN claims the gesture so that the MOVE and UP events reach
                // this view, and disallowing interception keeps parents from taking over the drag.
                return if (startsAtRight || startsAtLeft) {
                    findViewById<ImageView>(R.id.fastscroll_thumb).isSelected = true
                    requestDisallowInterceptTouchEvent(true)
                    true
                } else {
                    super.onTouchEvent(event)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                setRecyclerViewPosition(event.y)
                return true
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                findViewById<ImageView>(R.id.fastscroll_thumb).isSelected = false

                // Hide the bubble after a short delay
                handler.postDelayed(hideBubbleRunnable, 100)
                return true
            }
        }

        return super.onTouchEvent(event)
    }

    fun setRecyclerView(newRecyclerView: RecyclerView?) {
        // The old list and adapter are detached before the field is replaced, so they stop calling
        // into this view.
        recyclerViewRef?.removeOnScrollListener(scrollListener)
        recyclerViewRef?.adapter?.unregisterAdapterDataObserver(adapterObserver)

        recyclerViewRef = newRecyclerView

        newRecyclerView?.addOnScrollListener(scrollListener)
        newRecyclerView?.adapter?.registerAdapterDataObserver(adapterObserver)

        // LayoutChangeListener removes itself after its first call, so this triggers one thumb
        // update per setRecyclerView call.
        newRecyclerView?.addOnLayoutChangeListener(layoutChangeListener)
    }

    private fun Int.clamp(min: Int, max: Int): Int = when {
        this < min -> min
        this > max -> max
        else -> this
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // An empty list has no child 0, which gives -1 here.
            val firstVisibleItemIndex = recyclerView.getChildAt(0)?.let { recyclerView.getChildLayoutPosition(it) } ?: -1

            val lastVisibleItemIndex = firstVisibleItemIndex + recyclerView.childCount
            val total = recyclerView.adapter?.itemCount ?: 0

            // For example, with the first visible index at 10, 5 children and 100 items, the last
            // index is 15 and the proportion is 10/(10+100-15) ≈ 0.105.
            val proportion = when {
                firstVisibleItemIndex == 0 -> 0f
                lastVisibleItemIndex == total -> total.toFloat()
                else -> firstVisibleItemIndex / (firstVisibleItemIndex + total - lastVisibleItemIndex).toFloat()
            }

            setScrollPosition(height * proportion)
        }

    }

    private inner class LayoutChangeListener : View.OnLayoutChangeListener {

        override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {

            view?.removeOnLayoutChangeListener(this)
            val rv = recyclerViewRef ?: return
            // Posting to the thumb's queue runs the updater after the current layout pass, not
            // during it.
            this@FastScroll.findViewById<ImageView>(R.id.fastscroll_thumb).post(FastScrollThumbUpdater(rv, this@FastScroll))
        }

    }

    private inner class AdapterDataObserver : RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            val rv = recyclerViewRef ?: return
            this@FastScroll.findViewById<ImageView>(R.id.fastscroll_thumb).post(FastScrollThumbUpdater(rv, this@FastScroll))
        }

    }

    private inner class HideBubbleRunnable : Runnable {
        override fun run() {
            hideBubble()
        }
    }

}

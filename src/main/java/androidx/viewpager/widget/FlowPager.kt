/*
 * Lays pages out vertically while keeping the horizontal paging logic of RtlViewPager. Setting
 * vertical installs FlowPageTransformer and turns overscroll off; the init block sets it from the
 * orientation attribute. The transformer cancels each page's sideways shift and moves the page
 * along the y axis instead. Key and touch events are all refused, so pages change only through
 * calls such as setCurrentItem.
 */
package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.sellerex.id.R

class FlowPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RtlViewPager(context, attrs) {

    var vertical: Boolean = false
    set(value) {
        // The guard keeps repeated assignments from installing the transformer again.
        if (field != value) {
            field = value
            if (value) {
                setPageTransformer(true, FlowPageTransformer())
                overScrollMode = View.OVER_SCROLL_NEVER
            } else {
                setPageTransformer(false, null)
                overScrollMode = View.OVER_SCROLL_ALWAYS
            }
        }
    }

    init {
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.FlowPhaseIndicator, defStyleAttr, 0)

        try {
            vertical = attributes.getInteger(R.styleable.FlowPager_android_orientation, LinearLayout.HORIZONTAL) ==
                    LinearLayout.VERTICAL
        } finally {
            attributes.recycle()
        }
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return if (vertical) {
            false
        } else {
            super.canScrollHorizontally(direction)
        }
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return if (vertical) {
            // In vertical mode the horizontal scroll range is reported as vertical, matching the
            // pages' visible motion.
            super.canScrollHorizontally(direction)
        } else {
            super.canScrollVertically(direction)
        }
    }

    /**
     * Moves pages vertically instead of horizontally and shows only the page in view.
     */
    class FlowPageTransformer: PageTransformer {
        override fun transformPage(page: View, position: Float) {
            if (position <= -1) {
                page.alpha = 0f

            } else if (position < 1) {
                page.alpha = 1f
                // Example: at position 0.5 with a 100x200 page, translationX -50 cancels the
                // pager's sideways shift, and translationY 100 moves the page half a height down,
                // or up under RTL.
                page.translationX = page.width * -position
                page.translationY = position * page.height * (if (page.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1)

            } else {
                page.alpha = 0f
            }
        }
    }

    /**
     * Returning false from all three handlers means no key or touch input moves the pages.
     */
    override fun executeKeyEvent(event: KeyEvent): Boolean = false
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean = false
    override fun onTouchEvent(ev: MotionEvent?): Boolean = false
}

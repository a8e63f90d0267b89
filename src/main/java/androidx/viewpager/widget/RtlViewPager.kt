package androidx.viewpager.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.util.KParcelable
import pager.PagerAdapterWrapper
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * [ViewPager] that mirrors page indices when the layout direction is RTL, so that calls like
 * [setCurrentItem] and [getCurrentItem] work on the pages in the order the user sees them.
 *
 * This class does not use a passed [PagerAdapter] directly. Instead, it wraps an adapter
 * with a RTL-aware [DirectionAwareAdapter] that adjusts to the manipulated behaviour of the
 * [ViewPager]; [getAdapter] still returns the originally set adapter. Page change listeners
 * are wrapped in the same way.
 *
 * This class only manipulates incoming and outgoing values, but does not manipulate the views
 * themselves.
 *
 * Additionally, this class includes support for a custom transition duration, see
 * [transitionDuration]. When the height is unspecified, it is measured from the tallest child.
 */
open class RtlViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    companion object {
        const val START_INDEX: Int = 0
    }

    private val listenerMap = hashMapOf<OnPageChangeListener, DirectionAwareListener>()

    /**
     * Duration in milliseconds of the transition between pages.
     */
    var transitionDuration: Int = 400
    private var rtlDirection: Int = View.LAYOUT_DIRECTION_LTR

    init {
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.RtlViewPager, 0, 0)

        try {
            transitionDuration = attributes.getInteger(R.styleable.RtlViewPager_transitionDuration, 400)
        } finally {
            attributes.recycle()
        }
    }

    final override fun smoothScrollTo(x: Int, y: Int, givenVelocity: Int) {
        // Without a given value, one is derived from the transition duration.
        var velocity = givenVelocity
        // A zero value is replaced by one derived from transitionDuration. Any non-zero value
        // passes through unchanged.
        if (abs(velocity) <= 0) {

            // Half the content width, excluding padding.
            val width: Float = ((measuredWidth - paddingLeft - paddingRight) / 2).toFloat()
            val angle = 0.23561947f
            val distance = width + width * sin(angle).toFloat()
            // Inversely proportional to transitionDuration. At the default of 400 this is 10 ×
            // distance, and doubling the duration halves it.
            val pageDuration: Float = 4000f * distance / transitionDuration
            velocity = pageDuration.roundToInt()
        }
        super.smoothScrollTo(x, y, velocity)
    }

    final override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        val directionalListener = DirectionAwareListener(listener)
        // The wrapper is kept so removeOnPageChangeListener can find it by the caller's listener.
        listenerMap[listener] = directionalListener
        super.addOnPageChangeListener(directionalListener)
    }

    val isRtl: Boolean
        get() = rtlDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * Direction-aware change listener: Modifies the values it sends to match the current layout
     * direction. The positions passed to [onPageScrolled] and [onPageSelected] are mirrored to
     * match the modified pager behaviour.
     *
     * The methods will forward the calls to a passed delegate, making this class work as a
     * simple decorator to other page listeners.
     */
    inner class DirectionAwareListener(mListener: OnPageChangeListener) : OnPageChangeListener {
        private val delegate: OnPageChangeListener = mListener

        override fun onPageScrolled(
            position: Int, positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            var mPosition = position
            var mOffset = positionOffset
            var mOffsetPx = positionOffsetPixels
            val width = width
            // The wrapped adapter is used so that getPageWidth gets the same mirrored positions as
            // the pager.
            val apdapter = super@RtlViewPager.getAdapter()
            if (isRtl && apdapter != null) {
                val count = apdapter.count
                // In RTL the scroll is measured from the mirrored side. For example, with 3
                // full-width pages, a width of 1000, position 0 and 300 px: the loop ends at
                // position 1 with -700, which is reported as position 1, 700 px and an offset of
                // 0.7.
                mOffsetPx = (width * (1 - apdapter.getPageWidth(mPosition))).toInt() + positionOffsetPixels
                while (mPosition < count && mOffsetPx > 0) {
                    mPosition++
                    mOffsetPx -= (width * apdapter.getPageWidth(mPosition)).toInt()
                }
                // Mirrors the index only after the loop has found the page that the offset falls
                // in.
                mPosition = count - mPosition - 1
                mOffsetPx = -mOffsetPx
                mOffset = mOffsetPx.toFloat() / (width * apdapter.getPageWidth(mPosition))
            }
            delegate.onPageScrolled(mPosition, mOffset, mOffsetPx)
        }

        override fun onPageScrollStateChanged(state: Int) {
            delegate.onPageScrollStateChanged(state)
        }

        override fun onPageSelected(position: Int) {
            val adapter = super@RtlViewPager.getAdapter()
            val index = if (isRtl && adapter != null) {
                adapter.count - position - 1
            } else {
                position
            }
            delegate.onPageSelected(index)
        }
    }

    public final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)

        val heightSpec =
            if (heightMode == 0) {
                var max = 0
                for (index in 0 until childCount) {
                    val view = getChildAt(index)
                    view.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    )
                    val height = view.measuredHeight
                    if (height > max) max = height
                }
                View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY)
            } else {
                heightMeasureSpec
            }

        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    /**
     * Returns the [PagerAdapter] that was set on this [ViewPager], unwrapped from its
     * [DirectionAwareAdapter], or `null` if there is none.
     */
    override fun getAdapter(): PagerAdapter? = (super.getAdapter() as? DirectionAwareAdapter)?.delegate

    /**
     * @see ViewPager.setAdapter
     */
    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter?.let { DirectionAwareAdapter(it) })
        // Goes through the overridden setter, so in RTL this lands on the last internal index,
        // which is the first page the user sees.
        currentItem = START_INDEX
    }

    override fun getCurrentItem(): Int {
        val item = super.getCurrentItem()
        val adapter = super.getAdapter()
        // Index reflection is shared with setCurrentItem: in RTL, index i maps to count - i - 1.
        // With 5 pages, 0 maps to 4.
        return if (adapter != null && isRtl) {
            adapter.count - item - 1
        } else item
    }

    override fun setCurrentItem(item: Int) {
        val adapter = super.getAdapter()
        super.setCurrentItem(if (adapter != null && this.isRtl) {
            adapter.count - item - 1
        } else item)
    }

    final override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        val adapter = super.getAdapter()
        super.setCurrentItem(if (adapter != null && this.isRtl) {
            adapter.count - item - 1
        } else item, smoothScroll)
    }

    override fun setOnPageChangeListener(listener: OnPageChangeListener) {
        // This wrapper is not kept in listenerMap.
        super.setOnPageChangeListener(DirectionAwareListener(listener))
    }

    public final override fun removeOnPageChangeListener(listener: OnPageChangeListener) {
        // Only listeners added through addOnPageChangeListener are found here. Any other listener
        // is ignored.
        listenerMap.remove(listener)?.let {
            super.removeOnPageChangeListener(it)
        }
    }

    final override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        // The direction is restored before super, so the restored position is read under the
        // direction that saved it.
        rtlDirection = state.savedRtlDirection
        super.onRestoreInstanceState(state.superState)
    }

    /**
     * @see ViewPager.onRtlPropertiesChanged(int)
     */
    final override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        if (isRtl != this.isRtl) {
            // The current item is read before rtlDirection changes, so it is mirrored with the old
            // direction. It is then set with the new direction, so the same visible page stays
            // shown.
            val index: Int
            val adapter = super.getAdapter()
            index = if (adapter != null) currentItem else START_INDEX

            rtlDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR

            if (adapter != null) {
                // Rebuilds pages so the adapter's mirrored indices match the new direction.
                adapter.notifyDataSetChanged()
                currentItem = index
            }
        }
    }

    final override fun onSaveInstanceState(): Parcelable? {
        val parcelable = super.onSaveInstanceState()
        // Stores the direction beside the pager's state. Reading must follow the order written:
        // super state first, then the int.
        return SavedState(parcelable as ViewPager.SavedState?, rtlDirection)
    }

    class SavedState : KParcelable {

        val superState: Parcelable?
        val savedRtlDirection: Int

        companion object {

            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> =
                object : Parcelable.ClassLoaderCreator<SavedState> {
                    override fun createFromParcel(source: Parcel): SavedState {
                        // Without a given loader, this class's own loader reads the nested state.
                        return createFromParcel(source, SavedState::class.java.classLoader!!)
                    }

                    override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
                        return SavedState(source, loader)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        constructor (superState: ViewPager.SavedState?, savedRtlDirection: Int) {
            this.superState = superState
            this.savedRtlDirection = savedRtlDirection
        }

        private constructor(source: Parcel, classLoader: ClassLoader?) {
            superState = source.readParcelable(classLoader ?: SavedState::class.java.classLoader)
            savedRtlDirection = source.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(superState, flags)
            dest.writeInt(savedRtlDirection)
        }

        override fun describeContents(): Int = 0
    }
    /**
     * Direction-aware adapter implementation: Provides simple mirrored behaviour of various
     * functions should direction require it, translating a position to be the first if the page
     * is actually the last and so on.
     */
    inner class DirectionAwareAdapter(adapter: PagerAdapter) : PagerAdapterWrapper(adapter) {

        override fun instantiateItem(parent: ViewGroup, index: Int): Any =
            delegate.instantiateItem(parent,
                if (isRtl) {
                    count - index - 1
                } else index)

        override fun instantiateItem(view: View, index: Int): Any =
            delegate.instantiateItem(view,
                if (isRtl) {
                    count - index - 1
                } else index)

        override fun destroyItem(parent: ViewGroup, index: Int, obj: Any) =
            delegate.destroyItem(parent,
                if (isRtl) {
                    count - index - 1
                } else index, obj)

        override fun setPrimaryItem(parent: ViewGroup, index: Int, obj: Any) =
            delegate.setPrimaryItem(parent,
                if (isRtl) {
                    count - index - 1
                } else index, obj)

        override fun destroyItem(view: View, index: Int, obj: Any) =
            delegate.destroyItem(view,
                if (isRtl) {
                    count - index - 1
                } else index, obj)

        override fun setPrimaryItem(view: View, index: Int, obj: Any) =
            delegate.setPrimaryItem(view,
                if (isRtl) {
                    count - index - 1
                } else index, obj)

        override fun getPageWidth(position: Int): Float {
            return delegate.getPageWidth(if (isRtl) {
                count - position - 1
            } else position)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val index: Int = if (isRtl) {
                count - position - 1
            } else position
            return delegate.getPageTitle(index)
        }

        override fun getItemPosition(obj: Any): Int {
            val position = super.getItemPosition(obj)
            return if (isRtl) {
                // In RTL, an unchanged position is reported as NONE, so after notifyDataSetChanged
                // the pager re-instantiates every page under its mirrored index.
                if (position == PagerAdapter.POSITION_UNCHANGED || position == PagerAdapter.POSITION_NONE) {
                    PagerAdapter.POSITION_NONE
                } else count - position - 1
            } else position
        }
    }
}

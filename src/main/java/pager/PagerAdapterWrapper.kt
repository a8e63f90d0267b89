/*
 * The wrapper registers one observer on the delegate at construction and never removes it, so the
 * delegate keeps a reference to the wrapper for as long as the delegate lives.
 */
package pager

import android.database.DataSetObserver
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * PagerAdapter that hands every call on to [delegate], for subclasses that change single calls.
 * The pager only sees this adapter, so a change the delegate reports is reported by this one too.
 */
open class PagerAdapterWrapper(val delegate: PagerAdapter) : PagerAdapter() {

    init {
        // Both callbacks become notifyDataSetChanged, so an invalidation reaches the pager as an
        // ordinary change. The pager then re-reads getCount and getItemPosition here, and these
        // read the delegate's new state.
        delegate.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onInvalidated() = notifyDataSetChanged()
        })
    }

    override fun getCount(): Int = delegate.count

    override fun startUpdate(container: ViewGroup) = delegate.startUpdate(container)

    override fun instantiateItem(container: ViewGroup, position: Int): Any = delegate.instantiateItem(container, position)

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = delegate.destroyItem(container, position, obj)

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) = delegate.setPrimaryItem(container, position, obj)

    override fun finishUpdate(container: ViewGroup) = delegate.finishUpdate(container)

    override fun isViewFromObject(view: View, obj: Any): Boolean = delegate.isViewFromObject(view, obj)

    /**
     * The saved state is the delegate's own Parcelable, so restoreState has to be given a state
     * saved by the same kind of delegate.
     */
    override fun saveState(): Parcelable? = delegate.saveState()

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) = delegate.restoreState(state, loader)

    /**
     * Position values from the delegate pass through unchanged, so a subclass that remaps
     * positions in instantiateItem must remap them here too.
     */
    override fun getItemPosition(obj: Any): Int = delegate.getItemPosition(obj)

    override fun getPageTitle(position: Int): CharSequence? = delegate.getPageTitle(position)

    override fun getPageWidth(position: Int): Float = delegate.getPageWidth(position)
}

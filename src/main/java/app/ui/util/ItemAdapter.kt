/*
 * Shows a list of ListItem rows in a RecyclerView, using each item's layoutId both as the view
 * type and as the layout to inflate. Binding sets up divider, error, message and header rows, then
 * calls onBindItem so subclasses can bind their own rows. Holders that are given an updateListener
 * during binding join a shared ChangeNotifier, and notifyItemsChanged broadcasts through it.
 * Recycling clears the listener and removes the holder from the notifier.
 */
package app.ui.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.d
import androidx.recyclerview.widget.RecyclerView
import app.backdrop.ShadowShapeCache
import app.asset.setTextKey
import app.asset.setTextKeyWithParams
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Observable
import java.util.Observer

open class ItemAdapter(data: List<ListItem>) : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {
    class ChangeNotifier : Observable() {
        /**
         * java.util.Observable only notifies when its changed flag is set, so setting it here
         * makes every call reach all observers.
         */
        override fun notifyObservers() {
            setChanged()
            super.notifyObservers()
        }
    }

    class ViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView), Observer {
        var item: ListItem? = null

        var updateListener: ((Observable, Any?) -> Unit)? = null

        override fun update(observable: Observable, any: Any?) {
            updateListener?.invoke(observable, any)
        }
    }

    /**
     * Reassigning items does not notify RecyclerView by itself.
     */
    var items: List<ListItem> = data

    val changeNotifier = ChangeNotifier()

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = items[position]
        viewHolder.item = item
        when (item) {
            is DividerRow -> viewHolder.containerView.findViewById<View>(R.id.listDivider).d(position = ShadowShapeCache.Edge.MIDDLE)
            is ErrorRow -> {
                viewHolder.containerView.findViewById<TextView>(R.id.errorTitleTextView).setTextKey(item.error.titleKey, null)
                // textReplacement is a pair; when it is null the list is empty and the text gets
                // an empty parameter map.
                viewHolder.containerView.findViewById<TextView>(R.id.errorTextTextView).setTextKeyWithParams(item.error.textKey, listOfNotNull(item.error.textReplacement).toMap())
                viewHolder.containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setTextKey("account_friend_api_error_server_btn_retry", null)
            }
            is MessageRow -> viewHolder.containerView.findViewById<TextView>(R.id.message_text).setTextKey(item.messageKey, null)
            is SectionHeaderRow -> viewHolder.containerView.findViewById<TextView>(R.id.title).setTextKey(item.titleKey, null)
        }
        // Runs after the built-in binding so a subclass can set updateListener, which decides the
        // registration below.
        onBindItem(viewHolder, position, item)
        if (viewHolder.updateListener != null) {
            // Observable ignores an observer that was already added, so rebinding the same holder
            // does not register it twice.
            changeNotifier.addObserver(viewHolder)
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.updateListener = null
        // Nulling the listener and unregistering stop a recycled holder from reacting to
        // broadcasts before it is bound again.
        changeNotifier.deleteObserver(holder)
    }

    open fun onBindItem(viewHolder: ViewHolder?, position: Int, item: ListItem) {}

    fun notifyItemsChanged() {
        changeNotifier.notifyObservers()
    }
}

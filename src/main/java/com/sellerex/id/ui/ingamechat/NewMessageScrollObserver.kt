/*
 * When items are inserted, scrolls the messages list to its last item, but only while the shared
 * flag kept by BottomScrollListener says the list was at its bottom.
 */
package com.sellerex.id.ui.ingamechat

import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import kotlin.jvm.internal.Ref

class NewMessageScrollObserver(
    val adapter: ChatFragment.MessagesAdapter,
    val fragment: ChatFragment,
    val isAtBottom: Ref.BooleanRef
) : RecyclerView.AdapterDataObserver() {

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        if (isAtBottom.element) {
            fragment.requireView().findViewById<RecyclerView>(R.id.messagesList).scrollToPosition(adapter.itemCount - 1)
        }
    }

}

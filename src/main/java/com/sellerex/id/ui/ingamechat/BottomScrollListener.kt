/*
 * On every scroll state change, sets the shared flag to whether the list can no longer scroll
 * down.
 */
package com.sellerex.id.ui.ingamechat

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

class BottomScrollListener(
    val isAtBottom: Ref.BooleanRef
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
        isAtBottom.element = !recyclerView.canScrollVertically(1)
    }

}

package com.sellerex.id.ui.ingamechat

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

class BottomScrollListener(
    val isAtBottom: Ref.BooleanRef
) : RecyclerView.q_2() {

    override fun a(state: Int, recyclerView: RecyclerView) {
        // The list counts as at the bottom when it cannot scroll further down.
        isAtBottom.element = !recyclerView.canScrollVertically(1)
    }

}

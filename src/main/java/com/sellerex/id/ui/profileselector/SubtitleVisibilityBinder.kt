/*
 * Shows the TextView only when the bound text is non-empty, and sets it to GONE otherwise, so it
 * takes no layout space.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import android.widget.TextView

object SubtitleVisibilityBinder : (TextView, CharSequence) -> Unit {
    override fun invoke(view: TextView, value: CharSequence) {
        view.visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
    }
}

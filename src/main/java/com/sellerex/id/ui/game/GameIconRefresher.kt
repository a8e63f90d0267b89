/*
 * Sets a finished drawable on the binding's game icon view, but only if the weakly referenced view
 * holder is still alive and still bound to the binding's item.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.ui.util.ItemAdapter
import com.sellerex.id.R
import java.lang.ref.WeakReference

class GameIconRefresher(
        val owner: IconBinding, val screenRef: WeakReference<ItemAdapter.ViewHolder>
) : (Drawable) -> Unit {
    override fun invoke(bitmapDrawable: Drawable) {
        // A cleared reference means the holder is no longer reachable, and the drawable is dropped
        // without any update.
        screenRef.get()?.let { screen ->

            // Check if we're still binding the same item.
            if (screen.item != owner.item) return

            val iconView = owner.view.findViewById<ImageView>(R.id.gameIconView)
            iconView.setImageDrawable(bitmapDrawable)
        }
    }
}

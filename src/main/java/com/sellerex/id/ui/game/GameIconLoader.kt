/*
 * Sets a loaded drawable on the binding's game icon view, but only while the weakly held view
 * holder still shows the item this binding was made for.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.ui.util.ItemAdapter
import com.sellerex.id.R
import java.lang.ref.WeakReference

class GameIconLoader(
        private val owner: IconBinding,
        private val screenRef: WeakReference<ItemAdapter.ViewHolder>
) : (Drawable) -> Unit {

    override fun invoke(bitmapDrawable: Drawable) {
        val screen = screenRef.get()
        // Skips the update if the holder is gone or now holds another item, so a late load does
        // not set an icon on a rebound row.
        if (screen != null && screen.item == owner.item) {
            val iconView = owner.view.findViewById<ImageView>(R.id.gameIconView)
            iconView.setImageDrawable(bitmapDrawable)
        }
    }
}

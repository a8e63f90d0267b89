/*
 * Puts the given drawable at the start of the holder's playing-name label; the TextView argument
 * is ignored, and the drawable must already have bounds because setCompoundDrawablesRelative does
 * not set them.
 */
package app.friends

import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import app.ui.util.ItemAdapter
import com.sellerex.id.R

class FriendIconLambda(private val holder: ItemAdapter.ViewHolder, private val drawable: BitmapDrawable) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        holder.itemView.findViewById<TextView>(R.id.friend_playing_name_label).setCompoundDrawablesRelative(drawable, null, null, null)
    }

}

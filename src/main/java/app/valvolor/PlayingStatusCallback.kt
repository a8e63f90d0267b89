/*
 * Writes a "playing" status into a friend row's label. The game placeholder is filled with the
 * icon followed by the string delivered by the asset listener.
 */
package app.valvolor

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import app.asset.setTextKeyWithReplacements
import app.ui.util.DrawableImageSpan
import com.sellerex.id.R

internal class PlayingStatusCallback(private val parent: GameStatusLoader,
                                              private val icon: BitmapDrawable): (String) -> Unit {
    override fun invoke(systemName: String) {
        val holder = parent.viewRef.get()
        // The holder may have been recycled for another row while the name was loading, so the
        // label is written only if the holder still shows the same row and has not been collected.
        if (holder != null && holder.item == parent.gameRow) {
            holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).setTextKeyWithReplacements("account_friend_status_playing",
                    "game" to
                            SpannableStringBuilder().apply {
                                // The icon span covers one space character.
                                // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over the
                                // space and the name appended after it.
                                append(" ", DrawableImageSpan(icon), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                append(" ")
                                append(systemName)
                            }
            )
        }
    }
}

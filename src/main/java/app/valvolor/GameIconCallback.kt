/*
 * Takes a loaded game icon and, if it is a bitmap drawable, copies it into a new BitmapDrawable
 * that uses the current context's resources. It then sizes the copy to a square of the friend-list
 * icon dimension and passes it to onIconReady.
 */
package app.valvolor

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.asset.AssetLocation
import com.sellerex.id.R

internal class GameIconCallback(
    private val parentHolder: FriendsFragment.FriendsAdapter,
    private val onIconReady: (Drawable) -> Unit
) : (Drawable, AssetLocation) -> Unit {
    override fun invoke(drawable: Drawable, location: AssetLocation) {
        // Nothing happens if the adapter's context reference has already been cleared.
        parentHolder.contextRef.get()?.let { context ->
            val bitmap = if (drawable is BitmapDrawable) {
                BitmapDrawable(context.resources, drawable.bitmap)
            } else {
                // A drawable that is not a bitmap yields null, so onIconReady is never called for
                // it.
                null
            }
            val iconSize = context.resources.getDimensionPixelSize(R.dimen.friend_list_game_icon_size)
            bitmap?.setBounds(Rect(0, 0, iconSize, iconSize))
            bitmap?.let { onIconReady(it) }
        }
    }
}

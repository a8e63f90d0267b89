/*
 * Handles a loaded icon only while the adapter's context is still reachable and the drawable is a
 * BitmapDrawable. It wraps the bitmap in a new BitmapDrawable, sets its bounds to the friend-list
 * game icon size and hands it to the callback. In every other case the callback is not called, and
 * the location argument is never read.
 */
package app.friends

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.asset.AssetLocation
import com.sellerex.id.R

class ResizeIconLambda(private val loader: OnboardingInviteFriendsFragment.FriendsAdapter, private val callback: (BitmapDrawable) -> Unit) : (Drawable, AssetLocation) -> Unit {
    override fun invoke(drawable: Drawable, location: AssetLocation) {
        loader.contextRef.get()?.let { context ->
            val resizedDrawable = (drawable as? BitmapDrawable)?.let { BitmapDrawable(context.resources, it.bitmap) }
            val size = context.resources.getDimensionPixelSize(R.dimen.friend_list_game_icon_size)
            // Bounds are required because compound drawables such as the one set by
            // FriendIconLambda are drawn at their existing bounds; for example, a size of 48 gives
            // Rect(0, 0, 48, 48).
            resizedDrawable?.bounds = Rect(0, 0, size, size)
            resizedDrawable?.let(callback)
        }
    }
}

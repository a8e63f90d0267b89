/*
 * Receives a loaded drawable and rebinds the donation message on the TextView, but only if that
 * view still exists. It binds a bitmap copy sized to the game icon dimension. The weak reference
 * lets the view be collected while loading is pending.
 */
package app.social

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.TextView
import app.asset.AssetLocation
import app.id.model.ShopItem
import com.sellerex.id.R
import java.lang.ref.WeakReference

internal class DrawableLoadCallback(
    private val viewRef: WeakReference<TextView>,
    private val donation: ShopItem
) : Function2<Drawable, AssetLocation, Unit> {
    override fun invoke(p1: Drawable, p2: AssetLocation) {
        val textView = viewRef.get() ?: return
        // A drawable that is not a BitmapDrawable yields null, so the message is bound without an
        // icon.
        val drawable = (p1 as? BitmapDrawable)?.let {
            BitmapDrawable(
                textView.context?.resources,
                it.bitmap
            )
        }
        val iconSize =
            textView.context?.resources?.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size) ?: 0
        drawable?.bounds = Rect(0, 0, iconSize, iconSize)
        DonationMessageBinder.bindDonationMessage(textView, donation, drawable)
    }
}

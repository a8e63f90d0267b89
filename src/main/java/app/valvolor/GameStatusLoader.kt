/*
 * Invoked once a game icon bitmap is ready. It registers an asset listener under a key built from
 * gameName, and hands that listener the icon and this loader's holder reference and row, so
 * PlayingStatusCallback can write the status text later.
 */
package app.valvolor

import android.graphics.drawable.BitmapDrawable
import app.ui.util.ItemAdapter
import app.ui.util.ListItem
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

internal class GameStatusLoader(
                         val gameName: String,
                         val viewRef: WeakReference<ItemAdapter.ViewHolder>,
                         val gameRow: ListItem): (BitmapDrawable) -> Unit {
    override fun invoke(icon: BitmapDrawable) {
        SupercellId.getSharedServices().assetManager.addListener("game_name_$gameName",
                PlayingStatusCallback(this@GameStatusLoader, icon))
    }
}

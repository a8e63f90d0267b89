/*
 * Puts a downloaded avatar drawable into an ImageView held weakly, so the view can still be
 * collected, and falls back to a placeholder when no bitmap results.
 */
package app.asset

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.graphics.avatarBitmap
import app.ui.util.Avatar
import java.lang.ref.WeakReference

internal class ImageViewUpdater(
    private val viewRef: WeakReference<ImageView>,
    private val avatarInfo: Avatar,
    private val animate: Boolean
) : (Drawable, AssetLocation) -> Unit {

    override fun invoke(drawable: Drawable, dataSource: AssetLocation) {
        val view = viewRef.get()
        // Only the callback still registered for this view in imageViewCallbacks acts, so a view
        // reused for another avatar ignores late results.
        if (view != null && this == imageViewCallbacks[view]) {
            avatarInfo.let { avatar ->
                drawable.avatarBitmap(avatar.name, avatar.background.startColor, avatar.background.endColor)?.let {
                    view.setImageBitmap(it)
                    // Only fresh EXTERNAL results fade in, from 0 back to the view's own alpha
                    // over 300 ms.
                    if (animate && dataSource == AssetLocation.EXTERNAL) {
                        val origAlpha = view.alpha
                        view.alpha = 0f
                        view.animate()
                            .alpha(origAlpha)
                            .setDuration(300L)
                            .start()
                    }
                } ?: showPlaceholder(view, null, animate)
            }
        }
    }
}

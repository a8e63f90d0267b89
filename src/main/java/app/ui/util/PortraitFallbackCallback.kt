/*
 * Forwards a loaded drawable to the owning PortraitLoader's callback under the stored index,
 * ignoring the asset location.
 */
package app.ui.util

import android.graphics.drawable.Drawable
import app.asset.AssetLocation

internal class PortraitFallbackCallback(
    private val owner: PortraitLoader,
    private val index: Int
) : (Drawable, AssetLocation) -> Unit {
    override fun invoke(drawable: Drawable, location: AssetLocation) = owner.callback(index, drawable)
}

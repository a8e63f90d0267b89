/*
 * Adapts a one-argument drawable callback to the drawable-and-location signature, discarding the
 * asset location.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import app.asset.AssetLocation

class DrawableCallbackAdapter(
        val callback: (Drawable) -> Unit
) : (Drawable, AssetLocation) -> Unit {
    override fun invoke(drawable: Drawable, location: AssetLocation) {
        callback(drawable)
    }
}

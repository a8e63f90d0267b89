package com.sellerex.id.view

import android.graphics.drawable.Drawable
import app.asset.AssetLocation
import java.lang.ref.WeakReference

class ProgressBarDrawableCallback(private val tag: String, private val barRef: WeakReference<ProgressBar>) :
        (Drawable, AssetLocation) -> Unit {
    /**
     * Passes a loaded drawable to its ProgressBar through a weak reference, so a finished load
     * does nothing once the bar is gone.
     */
    override fun invoke(drawable: Drawable, location: AssetLocation) {
        barRef.get()?.let { ProgressBar.onDrawableLoaded(it, drawable, tag) }
    }
}

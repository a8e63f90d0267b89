package com.google.android.play.core.assetpacks

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import app.asset.AssetManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/** The bitmap of an image asset. */
object AssetBitmaps {
    /** Completes with the bitmap of the asset [name] once [assets] has loaded it; fails if the asset is no bitmap. */
    @JvmStatic
    fun b(assets: AssetManager, name: String): Deferred<Bitmap> {
        val result = CompletableDeferred<Bitmap>()
        assets.loadAsset(name) { drawable, _ ->
            val bitmap = (drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null) result.complete(bitmap) else result.completeExceptionally(IllegalStateException("asset $name is no bitmap"))
        }
        return result
    }
}

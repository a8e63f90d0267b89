package assets

import android.graphics.drawable.BitmapDrawable

/** Loads an image asset by key through [fetch], which hands the drawable to the callback once it is there. */
class AssetLoader(private val fetch: (String, (BitmapDrawable) -> Unit) -> Unit) {
    fun load(key: String, callback: (BitmapDrawable) -> Unit) = fetch(key, callback)
}

/*
 * Clears decoded localization drawables and the default and text image loader clients, leaving the
 * raw client untouched.
 */
package com.sellerex.id

import app.ui.util.ImageLoader

internal object ClearStorageAction : Function0<Unit> {
    override fun invoke() {
        SupercellId.sharedServices.localizer.drawableCache.decodedAssets.clear()
        ImageLoader.defaultClient.clear()
        ImageLoader.textClient.clear()
    }
}

/*
 * Drops in-memory caches: decoded localization drawables, every loaded sound and all three image
 * loader clients.
 */
package com.sellerex.id

import app.ui.util.ImageLoader
import app.sound.SoundPlayer

internal object ClearCachesAction : Function0<Unit> {
    override fun invoke() {
        SupercellId.sharedServices.localizer.drawableCache.decodedAssets.clear()
        val soundPlayer = SupercellId.sharedServices.soundPlayer
        // Holding the sound player's lock makes the clear, release and replace act as one step for
        // any other code that also locks it.
        synchronized(soundPlayer) {
            // Release the loaded sounds by replacing the sound pool
            soundPlayer.soundIds.clear()
            soundPlayer.soundPool.release()
            soundPlayer.soundPool = SoundPlayer.createSoundPool()
        }
        ImageLoader.defaultClient.clear()
        ImageLoader.textClient.clear()
        ImageLoader.rawClient.clear()
    }
}

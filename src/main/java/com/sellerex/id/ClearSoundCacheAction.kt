/*
 * Loads every file found in the audio storage subdirectory into the sound player, one loadSound
 * call per file.
 */
package com.sellerex.id

import java.io.File

internal object ClearSoundCacheAction : Function0<Unit> {
    override fun invoke() {
        // Nothing is loaded when no context is held, the context was collected, sound effects are
        // off, or the directory is missing or not a directory.
        val weakContext = SupercellId.weakContext
        if (weakContext != null) {
            val context = weakContext.get()
            if (context != null) {
                val soundPlayer = SupercellId.sharedServices.soundPlayer
                if (SupercellId.sharedServices.configuration.sfxEnabled) {
                    val directory = SupercellId.sharedServices.localizer.audioStorage.getSubdirectory(context)
                    if (directory != null && directory.isDirectory) {
                        // list() can return null on an I/O error, in which case no file is loaded.
                        val fileNames = directory.list()
                        if (fileNames != null) {
                            for (fileName in fileNames) {
                                soundPlayer.loadSound(File(directory, fileName))
                            }
                        }
                    }
                }
            }
        }
    }
}

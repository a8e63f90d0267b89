/*
 * Handles the bytes of one downloaded asset for a manifest fetch. The path's segments choose where
 * the bytes go: language files, audio, video, then Android drawables, checked in that order. On a
 * successful save, updateHash records the path with a value taken from the bytes, and a saved
 * audio file is also loaded into the sound player. Every call, including one with null data or a
 * failed save, counts one file off manifestHandler.fetchState, and the call that takes it to zero
 * or below finishes the fetch.
 */
package app.asset

import com.sellerex.id.SupercellId
import java.io.IOException

internal class LocalizationFileHandler(filePath: String, private val specificPath: String, private val manifestHandler: ManifestHandler, private val onComplete: (Boolean) -> Unit) : (ByteArray?) -> Unit {
    override fun invoke(fileData: ByteArray?) {
        if (fileData != null) {
            val resourceMap = SupercellId.sharedServices.localizer
            // Example: "x/Localizations/fr/SupercellID.strings" splits into four segments, passing
            // the size > 3 check, and the segment after "Localizations" gives "fr".
            val specificPathSegments = specificPath.split("/")
            try {
                when {
                    "Localizations" in specificPathSegments && specificPathSegments.size > 3 -> {
                        val parentFolder = specificPathSegments[specificPathSegments.indexOf("Localizations") + 1]
                        if (resourceMap.storage.saveLanguage(parentFolder, fileData)) {
                            resourceMap.updateHash(specificPath, io.sentry.android.ndk.a_2.x(fileData))
                        }
                    }
                    "Audio" in specificPathSegments && specificPathSegments.size > 3 -> {
                        if (resourceMap.audioStorage.save(specificPathSegments.last(), fileData)) {
                            val file = resourceMap.audioStorage.getFile(specificPathSegments.last())
                            if (file != null) {
                                SupercellId.sharedServices.soundPlayer.loadSound(file)
                            }
                            resourceMap.updateHash(specificPath, io.sentry.android.ndk.a_2.x(fileData))
                        }
                    }
                    else -> {
                        if (run {
                                if ("Video" in specificPathSegments && specificPathSegments.size > 3) {
                                    resourceMap.videoStorage.save(specificPathSegments.last(), fileData)
                                } else {
                                    "Android" in specificPathSegments && specificPathSegments.size > 3 && resourceMap.drawableCache.saveAsset(specificPathSegments.last(), fileData)
                                }
                            }) {
                            resourceMap.updateHash(specificPath, io.sentry.android.ndk.a_2.x(fileData))
                        }
                    }
                }
            } catch (e: IOException) {
                e.message
            }
        }

        // Example: with fetchState 2, the first call leaves 1 and the second reaches 0, which pins
        // the state at -1 and reports true.
        if (--manifestHandler.fetchState <= 0) {
            manifestHandler.fetchState = -1
            onComplete(true)
        }
    }
}

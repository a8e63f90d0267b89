package util

import com.google.android.play.core.assetpacks.DexPathListEditor
import dalvik.system.DexFile
import java.io.File

/** A zip file counts as optimized when the runtime needs no dex optimization of it. */
class Analytics : DexPathListEditor.OptimizedCheck {
    @Suppress("DEPRECATION")
    override fun isOptimized(pathList: Any, zipFile: File, optimizedDirectory: File): Boolean =
        !DexFile.isDexOptNeeded(zipFile.path)
}

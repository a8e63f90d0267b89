package com.google.android.play.core.assetpacks

import java.io.File

/** A zip file is optimized when the file the path list's optimizedPathFor(zipFile, optimizedDirectory) names exists. */
class OptimizedPathCheck : DexPathListEditor.OptimizedCheck {
    override fun isOptimized(pathList: Any, zipFile: File, optimizedDirectory: File): Boolean {
        val pathFor = DexPathListEditor.method(pathList, "optimizedPathFor", File::class.java, File::class.java)
        return File(pathFor.invoke(null, zipFile, optimizedDirectory) as String).exists()
    }
}

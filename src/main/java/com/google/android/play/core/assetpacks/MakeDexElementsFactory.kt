/*
 * Builds dex elements for DexPathListEditor.c by reflectively calling the path list's own
 * makeDexElements, which records per-file failures in suppressed.
 */
package com.google.android.play.core.assetpacks

import java.io.File
import java.io.IOException

/** Makes dex elements with the path list's own makeDexElements(files, optimizedDirectory, suppressed). */
class MakeDexElementsFactory : DexPathListEditor.ElementFactory {
    override fun make(pathList: Any, files: ArrayList<File>, optimizedDirectory: File, suppressed: ArrayList<IOException>): Array<*> {
        // The lookup searches only the path list's own class, not its superclasses, so a missing
        // method throws NoSuchMethodException.
        val make = DexPathListEditor.method(pathList, "makeDexElements", ArrayList::class.java, File::class.java, ArrayList::class.java)
        return make.invoke(pathList, files, optimizedDirectory, suppressed) as Array<*>
    }
}

/*
 * Builds dex path elements for a class loader's path list by reflectively calling its
 * makePathElements with the files, the optimized directory and a list that collects suppressed
 * IOExceptions.
 */
package dexpath

import com.google.android.play.core.assetpacks.DexPathListEditor
import java.io.File
import java.io.IOException

/** Makes dex elements with the path list's own makePathElements(files, optimizedDirectory, suppressed). */
class DexPathStrategy : DexPathListEditor.ElementFactory {
    override fun make(pathList: Any, files: ArrayList<File>, optimizedDirectory: File, suppressed: ArrayList<IOException>): Array<*> {
        val make = DexPathListEditor.method(pathList, "makePathElements", List::class.java, File::class.java, List::class.java)
        return make.invoke(pathList, files, optimizedDirectory, suppressed) as Array<*>
    }
}

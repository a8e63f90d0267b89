/*
 * Builds native-library path elements by calling the path list's makePathElements(List) by
 * reflection with the given folders.
 */
package splitpath

import com.google.android.play.core.assetpacks.SplitPathInstaller
import com.google.android.play.core.assetpacks.DexPathListEditor
import java.io.File
import java.io.IOException

/** Makes native library elements with the path list's own makePathElements(folders). */
class SplitPathStrategy : SplitPathInstaller.ElementFactory {
    override fun make(pathList: Any, folders: List<File>, suppressed: List<IOException>): Array<*> {
        // The method is looked up by name with a single List parameter, and its result is cast to
        // an array.
        val make = DexPathListEditor.method(pathList, "makePathElements", List::class.java)
        return make.invoke(pathList, folders) as Array<*>
    }
}

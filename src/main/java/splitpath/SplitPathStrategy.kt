package splitpath

import com.google.android.play.core.assetpacks.SplitPathInstaller
import java.io.File
import java.io.IOException

/** Makes native library elements with the path list's own makePathElements(folders). */
class SplitPathStrategy : SplitPathInstaller.ElementFactory {
    override fun make(pathList: Any, folders: List<File>, suppressed: List<IOException>): Array<*> {
        val make = pathList.javaClass.getDeclaredMethod("makePathElements", List::class.java)
        make.isAccessible = true
        return make.invoke(pathList, folders) as Array<*>
    }
}

package u4

import java.io.File

/** Puts split code on a running class loader: a dex or zip file, and the folders of native libraries. */
interface SplitCodeLoader {
    /** Adds [zipFile] to [loader]'s dex path; false when it still needs optimizing first. */
    fun e(loader: ClassLoader, zipFile: File, optimizedDirectory: File, findClass: Boolean): Boolean

    /** Adds the folders of the native libraries [preserveFiles] to [loader]'s library path. */
    fun f(loader: ClassLoader, preserveFiles: HashSet<File>)
}

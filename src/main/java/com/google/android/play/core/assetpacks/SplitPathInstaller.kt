package com.google.android.play.core.assetpacks

import java.io.File
import java.io.IOException

/** Adds the folders of split native libraries to a class loader's DexPathList, in the form of Android 6 and later. */
object SplitPathInstaller {
    /** Makes the path list's native library elements for [folders]; failures go to [suppressed]. */
    interface ElementFactory {
        fun make(pathList: Any, folders: List<File>, suppressed: List<IOException>): Array<*>
    }

    /**
     * Adds the parent folders of [files] that are not there yet to [loader]'s nativeLibraryDirectories,
     * and their elements first in its nativeLibraryPathElements.
     */
    @JvmStatic
    fun install(loader: ClassLoader, files: Set<File>, factory: ElementFactory) {
        if (files.isEmpty()) return
        val folders = files.mapTo(HashSet()) { it.parentFile!! }
        val pathList = DexPathListEditor.pathList(loader)
        val foldersField = DexPathListEditor.field(pathList, "nativeLibraryDirectories")
        @Suppress("UNCHECKED_CAST")
        val known = ArrayList(foldersField.get(pathList) as List<File>)
        folders.removeAll(known)
        known.addAll(folders)
        foldersField.set(pathList, known)
        val suppressed = ArrayList<IOException>()
        val elements = factory.make(pathList, ArrayList(folders), suppressed)
        if (suppressed.isNotEmpty()) {
            throw RuntimeException("Error in makePathElements").apply { suppressed.forEach(::addSuppressed) }
        }
        DexPathListEditor.add(pathList, DexPathListEditor.field(pathList, "nativeLibraryPathElements"), elements.asList(), true)
    }
}

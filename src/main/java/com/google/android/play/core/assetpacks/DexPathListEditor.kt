package com.google.android.play.core.assetpacks

import android.util.Log
import java.io.File
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.Method

/** Adds split code to a class loader's DexPathList, the path list of a BaseDexClassLoader, by reflection. */
object DexPathListEditor {
    /** Makes the path list's elements for [files]; failures of single files go to [suppressed]. */
    interface ElementFactory {
        fun make(pathList: Any, files: ArrayList<File>, optimizedDirectory: File, suppressed: ArrayList<IOException>): Array<*>
    }

    /** Whether the optimized dex of [zipFile] is already in [optimizedDirectory]. */
    interface OptimizedCheck {
        fun isOptimized(pathList: Any, zipFile: File, optimizedDirectory: File): Boolean
    }

    /**
     * Appends the dex elements of [zipFile] to [loader]'s dexElements; [fileField] names the element's
     * field that holds its file. True when the file is on the path afterwards; false when
     * [findClass] is off and the file is not optimized yet.
     */
    @JvmStatic
    fun c(loader: ClassLoader, zipFile: File, optimizedDirectory: File, findClass: Boolean, factory: ElementFactory, fileField: String, check: OptimizedCheck): Boolean {
        val pathList = pathList(loader)
        val elementsField = field(pathList, "dexElements")
        val files = (elementsField.get(pathList) as Array<*>).map { element -> field(element!!, fileField).get(element) }
        if (zipFile in files) return true
        if (!findClass && !check.isOptimized(pathList, zipFile, optimizedDirectory)) {
            Log.w("SplitCompat", "Should be optimized " + zipFile.path)
            return false
        }
        val suppressed = ArrayList<IOException>()
        add(pathList, elementsField, factory.make(pathList, arrayListOf(zipFile), optimizedDirectory, suppressed).asList(), false)
        if (suppressed.isNotEmpty()) {
            throw RuntimeException("DexPathList.makeDexElement failed").apply { suppressed.forEach(::addSuppressed) }
        }
        return true
    }

    /** Puts the parent folders of [preserveFiles] that are not there yet first in [loader]'s nativeLibraryDirectories. */
    @JvmStatic
    fun d(loader: ClassLoader, preserveFiles: Set<*>) {
        if (preserveFiles.isEmpty()) return
        val folders = HashSet<File>()
        for (file in preserveFiles) {
            val parent = (file as File).parentFile!!
            Log.d("Splitcompat", "Adding native library parent directory: " + parent.absolutePath)
            folders.add(parent)
        }
        val pathList = pathList(loader)
        val foldersField = field(pathList, "nativeLibraryDirectories")
        folders.removeAll((foldersField.get(pathList) as Array<*>).toSet())
        synchronized(this) {
            Log.d("Splitcompat", "Adding directories " + folders.size)
            add(pathList, foldersField, folders, true)
        }
    }

    internal fun pathList(loader: ClassLoader): Any = field(loader, "pathList").get(loader)!!

    /** The field [name] declared by [owner]'s class or one of its superclasses, made accessible. */
    internal fun field(owner: Any, name: String): Field {
        var type: Class<*>? = owner.javaClass
        while (type != null) {
            try {
                return type.getDeclaredField(name).apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        throw NoSuchFieldException("Field $name not found in ${owner.javaClass}")
    }

    /** The method [name] taking [types] that [owner]'s class declares, made accessible. */
    internal fun method(owner: Any, name: String, vararg types: Class<*>): Method =
        owner.javaClass.getDeclaredMethod(name, *types).apply { isAccessible = true }

    /** Replaces the array in [arrayField] of [owner] by one with [added] at its start or end. */
    internal fun add(owner: Any, arrayField: Field, added: Collection<*>, atStart: Boolean) {
        val old = arrayField.get(owner) as Array<*>? ?: emptyArray<Any?>()
        val merged = java.lang.reflect.Array.newInstance(arrayField.type.componentType, old.size + added.size) as Array<Any?>
        val oldStart = if (atStart) added.size else 0
        System.arraycopy(old, 0, merged, oldStart, old.size)
        added.forEachIndexed { i, item -> merged[(if (atStart) 0 else old.size) + i] = item }
        arrayField.set(owner, merged)
    }
}

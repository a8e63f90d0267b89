package app.asset

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * A folder of downloaded files under the SDK's no-backup storage, "supercellid/[folderName]".
 */
abstract class BaseFolderLocation(val context: Context) {
    abstract val folderName: String

    /** Null when the context has no no-backup directory. */
    fun getSubdirectory(context: Context): File? =
        context.noBackupFilesDir?.let { File(File(it, "supercellid"), folderName) }

    /** The stored file of that name, or null when there is none. */
    fun getFile(name: String): File? = getSubdirectory(context)?.let { File(it, name) }?.takeIf { it.isFile }

    /** False when the folder can't be had; a failed write deletes the partial file and throws. */
    @Throws(IOException::class)
    fun save(name: String, data: ByteArray): Boolean {
        val folder = getSubdirectory(context) ?: return false
        if (!folder.isDirectory && !folder.mkdirs()) return false
        val file = File(folder, name)
        try {
            io.sentry.android.ndk.a_2.Q(file, data)
        } catch (e: IOException) {
            file.delete()
            throw e
        }
        return true
    }
}

/*
 * Stores downloaded assets under the app's no-backup files directory, keeps decoded ones in a
 * concurrent map and tells waiting receivers when one arrives; subclasses supply subdirectory and
 * decodeAsset. saveAsset writes the bytes and, if listeners holds the name, decodes them, caches
 * the result and calls notifyListeners, which delivers it on the main thread and then drops the
 * receivers.
 */
package app.asset

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

abstract class AssetCache<T>(val context: Context) {

    /**
     * notifyListeners casts receiver to a (value, AssetLocation) function.
     */
    data class MissingAssetData<C>(
        val localizedAssetName: String?,
        val assetName: String,
        val receiver: C
    )

    abstract val subdirectory: String

    abstract fun decodeAsset(stream: InputStream, assetName: String): T

    val listeners =
        mutableMapOf<String, MutableSet<MissingAssetData<*>>>()

    val decodedAssets = ConcurrentHashMap<String, T>()
    val assets get() = decodedAssets

    /**
     * Null when there is no file; the decoded result is not put in decodedAssets.
     */
    fun readAsset(assetName: String): T? {
        val assetFile = getAssetFile(assetName)

        return if (assetFile != null && assetFile.isFile) {
            assetFile.inputStream().use { fis ->
                decodeAsset(fis, assetName)
            }
        } else {
            null
        }
    }

    fun notifyListeners(decodedAsset: T?, assetName: String) {
        synchronized(listeners) {
            listeners[assetName]?.let { receivers ->
                if (receivers.isNotEmpty()) {
                    val uiThreadLooper = Looper.getMainLooper()
                    val callingThreadLooper = Looper.myLooper()
                    // Off the main thread, including threads without a Looper, each receiver is
                    // posted to the main Handler instead.
                    if (uiThreadLooper == callingThreadLooper) {
                        receivers.forEach {
                            val receiver =
                                it.receiver as (value: Any?, dataSource: AssetLocation) -> Unit
                            receiver(decodedAsset, AssetLocation.EXTERNAL)
                        }
                    } else {
                        val handler = Handler(uiThreadLooper)
                        receivers.forEach {
                            handler.post(
                                MainThreadCallback(
                                    it,
                                    assetName,
                                    decodedAsset
                                )
                            )
                        }
                    }

                    // A receiver registered under a localized name also leaves the set for its
                    // base name.
                    receivers.filter { it.localizedAssetName == assetName }
                        .forEach { listeners[it.assetName]?.remove(it) }
                    receivers.clear()
                }
            }
        }
    }

    /**
     * Subdirectory "img" and name "a.png" give noBackupFilesDir/<fixed folder>/img/a.png; null
     * without noBackupFilesDir.
     */
    fun getAssetFile(assetName: String): File? =
        context.noBackupFilesDir?.let {
            File(File(it, "supercellid"), "$subdirectory/$assetName")
        }

    @Throws(IOException::class)
    fun saveAsset(assetName: String, data: ByteArray): Boolean {
        // False when there is no files directory or the parent folder cannot be made; a failed
        // write deletes the partial file and rethrows.
        try {
            val assetFile = getAssetFile(assetName)
            if (assetFile != null) {
                val parentDir = assetFile.parentFile
                if (parentDir != null && (parentDir.isDirectory || parentDir.mkdirs())) {
                    try {
                        assetFile.writeBytes(data)
                        return true
                    } catch (e: IOException) {
                        assetFile.delete()
                        throw e
                    }
                }
            }
            return false
        } finally {
            // Runs even after a failed or thrown write, so receivers still get the asset decoded
            // from the in-memory bytes.
            val doesAnyoneCare = synchronized(listeners) {
                listeners.containsKey(assetName)
            }
            if (doesAnyoneCare) {
                val decodedAsset = decodeAsset(ByteArrayInputStream(data), assetName)
                decodedAssets[assetName] = decodedAsset
                notifyListeners(decodedAsset, assetName)
            }
        }
    }
}

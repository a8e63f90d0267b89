package app.asset

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.media.DensityBuckets
import android.util.TypedValue
import app.ui.util.MainThreadUtil
import com.sellerex.id.SupercellId
import enums.EnumOrdinals
import io.sentry.android.ndk.a_2
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * AssetManager handles the storing and loading of assets.
 */
class AssetManager(context: Context) {
    private val applicationContext: Context = context.applicationContext
    internal val context: Context get() = applicationContext

    /**
     * Dictionary mapping asset paths to expected hashes.
     */
    private var expectedHashes: Map<String, String> = emptyMap()

    /**
     * Dictionary mapping asset paths to locally calculated hashes.
     */
    internal val localAssets = ConcurrentHashMap<String, String>()

    /**
     * The image asset loader, which decodes drawables for the device's density bucket.
     */
    val drawableCache: AssetCache<Drawable>

    /**
     * The density bucket of the device: the first one covering its dpi, or else the last one.
     */
    private val densityDpi: Int = applicationContext.resources.displayMetrics.densityDpi.let { deviceDpi ->
        val buckets = EnumOrdinals.values(6)
        buckets.firstOrNull { DensityBuckets.dpi(it) >= deviceDpi } ?: buckets.last()
    }

    /**
     * The storage responsible for managing localized assets.
     */
    internal val storage: LocalizationManager = LocalizationManager(applicationContext)

    /**
     * The audio asset storage.
     */
    val audioStorage: AudioAssetStorage = AudioAssetStorage(applicationContext)

    /**
     * The video asset storage.
     */
    val videoStorage: VideoFolderLocation = VideoFolderLocation(applicationContext)

    init {
        drawableCache = object : AssetCache<Drawable>(applicationContext) {
            override val subdirectory: String = "Android/${DensityBuckets.folderName(densityDpi)}"

            override fun decodeAsset(stream: InputStream, name: String): Drawable {
                val value = TypedValue()
                value.density = DensityBuckets.dpi(densityDpi)
                return Drawable.createFromResourceStream(applicationContext.resources, value, stream, name)
                    ?: throw IOException("Failed to parse $name")
            }
        }

        // Load the hashes of assets that are still stored locally
        a_2.L {
            val localAssets = mutableMapOf<String, String>()
            val prefs = applicationContext.getSharedPreferences("SupercellIdLocalAssetHashes", Context.MODE_PRIVATE)
            prefs.all.forEach { (key, value) -> localAssets[key] = value as String }
            val filteredAssets = mutableMapOf<String, String>()
            for ((path, hash) in localAssets) {
                val noBackupFilesDir = applicationContext.noBackupFilesDir
                val storageDir = if (noBackupFilesDir != null) File(noBackupFilesDir, "supercellid") else null
                if (storageDir != null && File(storageDir, path).exists()) {
                    filteredAssets[path] = hash
                }
            }
            this.localAssets.putAll(filteredAssets)
        }
    }

    /**
     * Loads the image asset with the given [assetName], preferring a version localized to the current language.
     * Invokes [callback] with the loaded drawable and where it came from.
     */
    fun loadAsset(assetName: String, callback: Function2<Drawable, AssetLocation, Unit>) {
        val lang = SupercellId.sharedServices.configuration.language.lowercase(Locale.ENGLISH)
        if (validateImageAssetName(assetName)) {
            val dotIndex = assetName.lastIndexOf(".").let { if (it > 0 && it < assetName.lastIndex) it else null }
            var localizedName: String? = null
            if (dotIndex != null) {
                val base = assetName.substring(0, dotIndex)
                val ext = assetName.substring(dotIndex + 1)
                val candidate = "$base.$lang.$ext"
                localizedName = if (validateImageAssetName(candidate)) candidate else null
            }
            val localizedAsset = localizedName?.let { drawableCache.decodedAssets[it] }
            if (localizedAsset != null) {
                MainThreadUtil.runOnMain(CacheLoadCallback(localizedAsset, callback as (Any?, AssetLocation) -> Unit))
            } else {
                val asset = drawableCache.decodedAssets[assetName]
                if (asset != null) {
                    MainThreadUtil.runOnMain(CachedValueCallback(asset, callback as (Any?, AssetLocation) -> Unit))
                    if (localizedName == null) return
                }
                a_2.L(AssetLoadTask(drawableCache, localizedName, callback, assetName, null))
            }
        }
    }

    /**
     * Returns the names of assets whose local hash doesn't match the expected one.
     */
    fun getChangedAssetNames(): ArrayList<String> {
        return expectedHashes
            .filter { (id, hash) -> localAssets[id] != hash }
            .map { it.key }
            .let { ArrayList(it) }
    }

    /**
     * Passes the localization for the given [key] to [receiver], and registers [receiver] if the key isn't loaded yet.
     */
    fun addListener(key: String, receiver: Function1<String, Unit>) {
        val cache = storage.cache
        val defaultCache = storage.defaultEnglishCache
        val cached = cache[key]
        val value = cached ?: defaultCache[key] ?: ""
        MainThreadUtil.runOnMain(CallbackRunnable(receiver, key, value)::run)

        if (cached == null) {
            synchronized(storage.pendingCallbacks) {
                if (storage.pendingCallbacks.containsKey(key)) {
                    storage.pendingCallbacks[key]!!.add(receiver)
                } else {
                    storage.pendingCallbacks[key] = mutableSetOf(receiver)
                }
            }
        }
    }

    /**
     * Returns the bundled localization with the given [key].
     */
    fun getBundledAsset(key: String): String? {
        return storage.defaultEnglishCache[key]
    }

    /**
     * Returns the localization for the given [key].
     */
    fun getAsset(key: String): String? {
        return storage.cache[key] ?: storage.defaultEnglishCache[key]
    }

    // The names callers use for getAsset.
    fun localize(key: String) = getAsset(key)
    fun getText(key: String) = getAsset(key)
    fun getString(key: String) = getAsset(key)

    // The names callers use for loadAsset and parseManifest.
    fun update(content: JSONObject) = parseManifest(content)
    fun load(assetName: String, callback: (Drawable, AssetLocation) -> Unit) = loadAsset(assetName, callback)

    // The language settings of the configuration, which callers read through the localization service.
    val isRTL get() = SupercellId.sharedServices.configuration.isRTL
    val locale get() = SupercellId.sharedServices.configuration.locale
    val language get() = SupercellId.sharedServices.configuration.language
    val game get() = SupercellId.sharedServices.configuration.game

    /**
     * Parses a manifest file for assets.
     */
    fun parseManifest(content: JSONObject) {
        val remoteAssets = content.getJSONObject("RemoteAssets")
        val androidContent = remoteAssets.optJSONObject("Android")

        val androidImageAssets: Map<String, String>? = androidContent
            ?.optJSONObject(DensityBuckets.folderName(densityDpi))
            ?.let { (it.keys() as Iterator<String>)
                .asSequence()
                .associate { id -> "/Android/${DensityBuckets.folderName(densityDpi)}/$id" to it.getString(id) }
            }

        val localizedAssets = remoteAssets.optJSONObject("Localizations")

        // Use the current language if the manifest has it, English otherwise
        val language = storage.currentLanguage
        val currentLanguage = if (language != null) {
            localizedAssets
                ?.let { (it.keys() as Iterator<String>).asSequence().firstOrNull { key -> key == language } }
                ?: "en"
        } else {
            "en"
        }

        storage.updateLanguage(null, currentLanguage)

        val localizedContent = localizedAssets?.optJSONObject(currentLanguage)
        val localizations: Map<String, String>? = localizedContent
            ?.let { (it.keys() as Iterator<String>)
                .asSequence()
                .associate { id -> "/Localizations/$currentLanguage/$id" to it.getString(id) }
            }

        val androidAudioAssets: Map<String, String>? = androidContent
            ?.optJSONObject("Audio")
            ?.let { (it.keys() as Iterator<String>)
                .asSequence()
                .associate { id -> "/${audioStorage.folderName}/$id" to it.getString(id) }
            }

        val androidVideoAssets: Map<String, String>? = androidContent
            ?.optJSONObject("Video")
            ?.let { (it.keys() as Iterator<String>)
                .asSequence()
                .associate { id -> "/${videoStorage.folderName}/$id" to it.getString(id) }
            }

        // Build expectedHashes dictionary by merging all asset maps
        var hashes = emptyMap<String, String>()

        androidImageAssets?.let { hashes = hashes + it }
        localizations?.let { hashes = hashes + it }
        androidAudioAssets?.let { hashes = hashes + it }
        androidVideoAssets?.let { hashes = hashes + it }

        expectedHashes = hashes

        synchronized(drawableCache.listeners) {
            val listeners = drawableCache.listeners
            val invalidKeys = listeners.keys.filter { !validateImageAssetName(it) }
            invalidKeys.forEach { listeners.remove(it) }

            invalidKeys.toString()
        }
    }

    /**
     * Saves the local assets dictionary.
     */
    internal fun saveLocalAssets() {
        val prefs = applicationContext.getSharedPreferences("SupercellIdLocalAssetHashes", Context.MODE_PRIVATE)
        prefs.edit().clear().apply {
            for ((id, hash) in localAssets) {
                putString(id, hash)
            }
            apply()
        }
    }

    /**
     * Updates the hash for the given asset with the specified ID.
     */
    fun updateHash(id: String, calculatedHash: String) {
        val expectedHash = expectedHashes[id]
        if (expectedHash == null || calculatedHash != expectedHash) {
            "Calculated hash for asset $id is $calculatedHash, should be $expectedHash"
        }

        localAssets[id] = calculatedHash
        saveLocalAssets()
    }

    private fun validateImageAssetName(assetName: String): Boolean {
        return expectedHashes.isEmpty() || expectedHashes.containsKey("/Android/${DensityBuckets.folderName(densityDpi)}/$assetName")
    }
}

/*
 * Looks up an asset under an optional primary key and then a secondary key, checking the cache's
 * decoded map before reading storage and memoizing each read. A found asset is posted to the main
 * thread via PersistentStorageTask, which passes it to callback with PERSISTENT_STORAGE. Unless
 * the primary key is null and the secondary asset was found, a MissingAssetData listener is then
 * registered under each non-null key, under a lock on the listeners map.
 */
package app.asset

import app.ui.util.MainThreadUtil

/**
 * Task that loads an asset from persistent storage if available.
 * Otherwise, registers listeners for when the asset becomes available.
 */
class AssetLoadTask<T : Any>(
    private val cache: AssetCache<T>,
    private val primaryKey: String?,
    val callback: Function2<T, AssetLocation, Unit>,
    private val secondaryKey: String,
    private val errorCallback: Function1<AssetLocation, Unit>?
) : Function0<Unit> {

    override fun invoke() {
        // First, try to load from persistent storage with primary key
        var asset: T? = null
        if (primaryKey != null) {
            val cached = cache.decodedAssets[primaryKey]
            asset = if (cached != null) {
                cached
            } else {
                val read = cache.readAsset(primaryKey)
                if (read != null) {
                    // putIfAbsent keeps any entry another thread stored first, though this task
                    // still returns its own read.
                    cache.decodedAssets.putIfAbsent(primaryKey, read)
                }
                read
            }
        }

        if (asset != null) {
            MainThreadUtil.runOnMain(PersistentStorageTask(this, asset))
            return
        }

        // Try secondary key (the unlocalized asset name)
        var asset2: T? = null
        val cached2 = cache.decodedAssets[secondaryKey]
        asset2 = if (cached2 != null) {
            cached2
        } else {
            val read2 = cache.readAsset(secondaryKey)
            if (read2 != null) {
                cache.decodedAssets.putIfAbsent(secondaryKey, read2)
            }
            read2
        }

        if (asset2 != null) {
            MainThreadUtil.runOnMain(PersistentStorageTask(this, asset2))

            // With a primary key, the secondary asset is shown now and the task still waits for
            // the primary one.
            if (primaryKey == null) return
        } else {
            errorCallback?.invoke(AssetLocation.PERSISTENT_STORAGE)
        }

        synchronized(cache.listeners) {
            val missingAsset = AssetCache.MissingAssetData(primaryKey, secondaryKey, callback)

            if (primaryKey != null) {
                if (cache.listeners.containsKey(primaryKey)) {
                    cache.listeners[primaryKey]!!.add(missingAsset)
                } else {
                    cache.listeners[primaryKey] = mutableSetOf(missingAsset)
                }
            }

            if (cache.listeners.containsKey(secondaryKey)) {
                cache.listeners[secondaryKey]!!.add(missingAsset)
            } else {
                cache.listeners[secondaryKey] = mutableSetOf(missingAsset)
            }
        }
    }
}

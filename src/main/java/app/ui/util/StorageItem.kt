/*
 * Reads and writes string values for a single item of one app in the shared PersistentStore, under
 * keys shaped SCID_ITEM_<app key>_<itemId>_<key>. A null itemId makes both methods do nothing,
 * with loads returning null, and a store that could not be opened has the same effect.
 */
package app.ui.util

import android.content.Context
import app.id.model.AppId

internal class StorageItem(private val context: Context, app: AppId, private val itemId: String?) {

    private val storageKeyPrefix = "SCID_ITEM_${app.toKey()}_$itemId"

    internal fun loadValue(key: String): String? {
        if (itemId == null) {
            return null
        }
        val persistentStorage = PersistentStore.factory[context].store
        val combinedKey = "${storageKeyPrefix}_$key"
        return persistentStorage?.read(combinedKey)
    }

    internal fun saveValue(key: String, value: String) {
        if (itemId == null) {
            return
        }
        val persistentStorage = PersistentStore.factory[context].store
        val combinedKey = "${storageKeyPrefix}_$key"
        persistentStorage?.write(combinedKey, value)
    }
}

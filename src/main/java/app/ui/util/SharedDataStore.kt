/*
 * Follows the same pattern as PersistentStore but under a separate preference name, keeping shared
 * data apart from the persistent storage; store is null if opening it throws.
 */
package app.ui.util

import android.content.Context

internal class SharedDataStore(context: Context) {

    internal val store: PreferenceStore? = try {
        PreferenceStore(context, "com.sellerex.id.util.SharedDataStorage")
    } catch (e: Exception) {
        e.toString()
        null
    }

    companion object {
        internal val factory: SharedDataStoreHolder = SharedDataStoreHolder
    }

    object SharedDataStoreHolder : LazyValue<SharedDataStore, Context>(::SharedDataStore)
}

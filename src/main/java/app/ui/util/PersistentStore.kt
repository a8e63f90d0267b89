/*
 * Holds one preference store under a fixed name, obtained per Context through
 * PersistentStoreHolder; if opening throws, store is null and callers skip reads and writes.
 */
package app.ui.util

import android.content.Context

internal class PersistentStore(context: Context) {

    internal val store: PreferenceStore? = try {
        PreferenceStore(context, "com.sellerex.id.util.PersistentStorage")
    } catch (e: Exception) {
        e.toString()
        null
    }

    companion object {
        internal val factory: PersistentStoreHolder = PersistentStoreHolder
    }

    object PersistentStoreHolder : LazyValue<PersistentStore, Context>(::PersistentStore)
}

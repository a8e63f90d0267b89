/*
 * Runs on the main thread, calls every listener registered under the owner's key with the value,
 * then removes those listeners.
 */
package app.ui.util

internal class ListenerNotifyTask(
    private val owner: CacheStoreAction,
    private val value: Any?
) : () -> Unit {
    override fun invoke() {
        owner.run {
            val listeners = registry.listeners
            // The lock is held while the callbacks run.
            synchronized(listeners) {
                listeners[key]?.forEach { it(value) }
                listeners.remove(key)
            }
        }
    }
}

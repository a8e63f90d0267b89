/*
 * Delivers a value to the task's callback tagged as PERSISTENT_STORAGE.
 */
package app.asset

internal class PersistentStorageCallback(
    private val task: AssetLoadTask<Any>,
    private val value: Any
) : () -> Unit {

    override fun invoke() {
        task.callback(value, AssetLocation.PERSISTENT_STORAGE)
    }
}

package app.asset

/**
 * Task that delivers an asset found in persistent storage to the owning task's callback.
 */
class PersistentStorageTask<T : Any>(
    private val owner: AssetLoadTask<T>,
    private val asset: T
) : Function0<Unit> {

    override fun invoke() {
        owner.callback.invoke(asset, AssetLocation.PERSISTENT_STORAGE)
    }
}

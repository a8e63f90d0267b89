/*
 * Wraps a value and callback into a no-argument call reporting the CACHE source.
 */
package app.asset

internal class CacheLoadCallback(
    private val value: Any?,
    private val callback: (Any?, AssetLocation) -> Unit
) : () -> Unit {

    override fun invoke() {
        callback(value, AssetLocation.CACHE)
    }
}

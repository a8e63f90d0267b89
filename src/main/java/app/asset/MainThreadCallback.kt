/*
 * Runs on the main thread, unwrapping a waiting request's receiver and handing it the value as
 * EXTERNAL.
 */
package app.asset

internal class MainThreadCallback(private val receiver: Any, assetName: String, private val value: Any?) : Runnable {
    override fun run() {
        val listener = (receiver as AssetCache.MissingAssetData<*>).receiver as (value: Any?, dataSource: AssetLocation) -> Unit
        listener(value, AssetLocation.EXTERNAL)
    }
}

/*
 * Map callback that accepts any map and does nothing.
 */
package app.ui.util

object IgnoreMapLambda : Function1<Map<*, *>, Unit> {
    override fun invoke(map: Map<*, *>) {
    }
}

/*
 * Shared insertion-ordered map with untyped keys and values, plus an edge enum and a shadow key
 * class.
 */
package app.backdrop

object ShadowShapeCache {

    @JvmField val cache = LinkedHashMap<Any, Any>()

    enum class Edge {
        TOP,
        MIDDLE,
        BOTTOM,
        FULL
    }

    data class ShadowDetails(
        val color: Int,
        val radius: Float,
        val cornerRadius: Float,
        val shape: Edge?
    )
}

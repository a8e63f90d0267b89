/*
 * Pair of integer endpoints, used as stretchable ranges in nine-patch data.
 */
package app.backdrop

data class Bounds(
    val from: Int,
    val to: Int
)

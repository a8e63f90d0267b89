/*
 * Immutable snapshot of one animated icon's bitmaps, shadow, scale and path, plus a mutable
 * animation position.
 */
package app.backdrop

import android.graphics.Bitmap

data class AnimatedIcon(
    val image: Bitmap,
    val large: Boolean,
    val shadowImage: Bitmap?,
    val shadowOffset: Float,
    val scale: Float,
    val startX: Float,
    val endX: Float,
    val y: Float,
    val duration: Long,
    var animationPosition: Float
)

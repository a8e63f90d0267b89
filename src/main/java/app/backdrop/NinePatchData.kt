/*
 * Optional stretchable ranges on each axis and an optional content rectangle of a nine-patch.
 */
package app.backdrop

import android.graphics.Rect

data class NinePatchData(
    val stretchablePatchesX: List<Bounds>?,
    val stretchablePatchesY: List<Bounds>?,
    val contentArea: Rect?
)

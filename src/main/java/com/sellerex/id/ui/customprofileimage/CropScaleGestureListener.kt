package com.sellerex.id.ui.customprofileimage

import android.graphics.Matrix
import android.view.ScaleGestureDetector

/**
 * Pinch zoom of the crop screen: scales the saved matrix about the focus, never below the scale at
 * which the image just covers the hole. The touch listener then keeps the image over the hole.
 */
class CropScaleGestureListener(private val fragment: ProfileImageCropFragment) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val values = FloatArray(9)
        fragment.savedMatrix.getValues(values)
        val scale = values[Matrix.MSCALE_X]
        val minScale = fragment.initialScale ?: scale
        val factor = maxOf(detector.scaleFactor, minScale / scale)
        fragment.savedMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
        return true
    }
}

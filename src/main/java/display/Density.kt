package display

import android.content.res.Resources

/**
 * The display density: pixels per dp. Callers read it under several names.
 */
object Density {
    @JvmField
    val scale: Float = Resources.getSystem().displayMetrics.density

    /** Writable: a layout preview sets it itself (PinEntryView in edit mode). */
    @JvmField
    var density: Float = scale

    @JvmField
    val factor: Float = scale

    @JvmField
    val value: Float = scale

    @JvmField
    val dp: Float = scale
}

/** [Density.scale] as a top-level value. */
val density: Float
    get() = Density.scale

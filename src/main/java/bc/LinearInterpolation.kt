package bc

object LinearInterpolation {
    /** The point at [fraction] of the way from [from] to [to], starting at [start]: (0, 0.8, 0.5, 0.8) gives 0.4. */
    @JvmStatic
    fun a(to: Float, from: Float, fraction: Float, start: Float): Float = start + (to - from) * fraction
}

package android.support.v4.media

import enums.EnumOrdinals

/** The screen density buckets, ldpi to xxxhdpi, as enums.EnumOrdinals values: their dpi and their asset folder names. */
object DensityBuckets {
    private val dpis = intArrayOf(120, 160, 240, 320, 480, 640)
    private val names = arrayOf("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi")

    @JvmStatic fun dpi(bucket: Int): Int = dpis[EnumOrdinals.ordinal(bucket)]
    @JvmStatic fun folderName(bucket: Int): String = names[EnumOrdinals.ordinal(bucket)]
}

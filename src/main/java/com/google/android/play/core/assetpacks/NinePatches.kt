package com.google.android.play.core.assetpacks

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Nine-patch drawables (an app helper the obfuscator placed here). */
object NinePatches {
    /**
     * A nine-patch of the bitmap that stretches the columns left until right and the rows top until
     * bottom, with no padding: one x-div pair, one y-div pair and nine regions of no fixed colour.
     */
    @JvmStatic fun e(resources: Resources, bitmap: Bitmap, left: Int, top: Int, right: Int, bottom: Int): NinePatchDrawable {
        val chunk = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder()).apply {
            put(1.toByte()); put(2.toByte()); put(2.toByte()); put(9.toByte())
            repeat(7) { putInt(0) } // div offsets, padding left/right/top/bottom, colour offset
            putInt(left); putInt(right); putInt(top); putInt(bottom)
            repeat(9) { putInt(1) } // Res_png_9patch::NO_COLOR
        }.array()
        return NinePatchDrawable(resources, bitmap, chunk, Rect(), null)
    }
}

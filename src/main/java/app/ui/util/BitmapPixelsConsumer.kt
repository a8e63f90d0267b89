/*
 * Copies a bitmap's pixels into a new byte array and passes it to the handler with its byte
 * length, width and height.
 */
package app.ui.util

import android.graphics.Bitmap
import com.sellerex.id.AvatarImageHandler
import java.nio.ByteBuffer

internal class BitmapPixelsConsumer(consumer: AvatarImageHandler) :
    Function1<Bitmap, Unit> {

    private val consumer: (ByteArray, Int, Int, Int) -> Unit = consumer

    override fun invoke(bitmap: Bitmap) {
        // rowBytes includes any per-row padding, so this size can exceed width times bytes per
        // pixel.
        val binaryData = ByteBuffer.allocate(bitmap.rowBytes * bitmap.height)
        bitmap.copyPixelsToBuffer(binaryData)
        consumer(binaryData.array(), binaryData.capacity(), bitmap.width, bitmap.height)
    }
}

/*
 * Puts the bitmap into the head fragment's QR image view, and does nothing if the fragment has no
 * view or that image is absent.
 */
package dialogs

import android.graphics.Bitmap
import android.widget.ImageView
import com.sellerex.id.R

object QrCodeBinder : (HeadFragment, Bitmap) -> Unit {
    override fun invoke(fragment: HeadFragment, bitmap: Bitmap) {
        fragment.view?.findViewById<ImageView>(R.id.head_qr_code)?.setImageBitmap(bitmap)
    }
}

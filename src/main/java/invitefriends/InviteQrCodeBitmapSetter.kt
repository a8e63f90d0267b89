/*
 * Shows a bitmap in the fragment's QR code ImageView; with no fragment view or no such image view,
 * the call does nothing.
 */
package invitefriends

import android.graphics.Bitmap
import android.widget.ImageView
import bc.Lambda
import com.sellerex.id.R
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment

object InviteQrCodeBitmapSetter : Lambda<Unit>(2), (InviteFriendsFragment, Bitmap) -> Unit {
    override fun invoke(fragment: InviteFriendsFragment, bitmap: Bitmap) {
        fragment.view?.findViewById<ImageView>(R.id.qr_code)?.setImageBitmap(bitmap)
    }
}

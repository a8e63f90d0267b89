/*
 * Checks the invite friends screen for Ann. After the profile request fills her profile, the
 * pushed page's QR image is decoded with ZXing and must hold her invite link, built from the
 * server's base URL and her scid. Tapping share must then start a chooser whose wrapped intent
 * carries the same link as its text.
 */
package com.sellerex.id.ui.invitefriends

import accountserver.AccountServer
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 12: the invite friends screen shows the own QR code, from the profile's qrCodeURL, and shares the own invite link. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InviteFriendsTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun showsTheOwnQrCodeAndSharesTheOwnLink() {
        val activity = presentLoggedIn(server, "ann@example.com", "Ann", PresentationInfo.Messages)
        // This same link is expected both in the QR code and in the shared text.
        val link = server.baseUrl() + "/p?p=" + server.scidOf("ann@example.com")
        // The host's profile request fills the profile store, as the game makes it after login.
        SupercellId.requestProfileInfo()
        activity.pushEntry(InviteFriendsFragment.BackStackEntry(), null)
        // singleOrNull keeps the wait going until exactly one InviteFriendsFragment exists and has
        // a view.
        val page = runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<InviteFriendsFragment>().singleOrNull()?.view }

        // The safe cast gives null until the image view holds a BitmapDrawable, so the wait lasts
        // until the code has been drawn.
        val qr = runUiUntil { (page.findViewById<ImageView>(R.id.qr_code).drawable as? BitmapDrawable)?.bitmap }
        // getPixels copies the bitmap's ARGB pixels row by row, with a stride of qr.width, into
        // the array that the luminance source reads.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // The hybrid binarizer turns luminance into black and white before the reader decodes, and
        // decode throws if it finds no code.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals(link, code.text)

        tap(page, R.id.share_invite)
        // nextStartedActivity returns the intent the activity started, which here is the share
        // chooser.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text sits in the chooser's EXTRA_INTENT, not on the chooser intent itself.
        assertEquals(link, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}

package com.sellerex.id.ui.scancode

import accountserver.AccountServer
import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Message
import android.os.Handler
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import host.HostExample
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job 13: from the game's add-friends screen, the scanner reads a QR code of a profile link and opens that profile.
 * A bitmap of the code takes the camera's place: the scanner's own decoder reads it and hands the result on as its
 * decoder thread does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
class ScanCodeTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        return bitmap
    }

    @Test
    fun scannedProfileLinkOpensTheProfile() {
        val bob = server.addAccount("bob@example.com", "Bob")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature("android.hardware.camera", true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = HostExample.presentLoggedIn(server, "ann@example.com", "Ann", PresentationInfo.AddFriends)
        tap(activity.window.decorView, R.id.scan_friends_code)

        val scanner = runUiUntil { activity.findViewById<BarcodeView?>(R.id.camera_view) }
        val code = qrCode("https://localhost/invite?p=${bob.scid}")
        val pixels = IntArray(code.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) }
        val result = scanner.decoderFactory.createDecoder(emptyMap<com.google.zxing.DecodeHintType, Any>())
                .decode(RGBLuminanceSource(code.width, code.height, pixels))
        val resultHandler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(scanner) as Handler
        Message.obtain(resultHandler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, BarcodeResult(result, null)).sendToTarget()

        val name = runUiUntil { activity.findViewById<TextView?>(R.id.profile_name)?.takeIf { it.text?.toString() == "Bob" } }
        assertEquals("Bob", name.text.toString())
    }
}

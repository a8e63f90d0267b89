package com.sellerex.id.ui.scancode

import accountserver.AccountServer
import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Message
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.RGBLuminanceSource
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import host.HostExample
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.tap
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.net.URL

/**
 * Job 13: from the game's add-friends screen, which shows the own QR code (job 12), the scanner reads a profile's QR
 * code as the server serves it and opens that profile. The code's image takes the camera's place: the scanner's own
 * decoder reads it and hands the result on as its decoder thread does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
class ScanCodeTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    private fun profile(email: String) = server.call(email, "profile.get", emptyMap()) as JSONObject

    private fun pixels(code: Bitmap) = RGBLuminanceSource(code.width, code.height,
            IntArray(code.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) })

    @Test
    fun scannedProfileCodeOpensTheProfile() {
        server.addAccount("bob@example.com", "Bob")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature("android.hardware.camera", true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = HostExample.presentLoggedIn(server, "ann@example.com", "Ann", PresentationInfo.AddFriends)
        // The host's profile request fills the profile store, as the game makes it after login.
        SupercellId.requestProfileInfo()
        val ownCode = runUiUntil { (activity.findViewById<ImageView>(R.id.qr_code).drawable as? BitmapDrawable)?.bitmap }
        tap(activity.window.decorView, R.id.scan_friends_code)

        val scanner = runUiUntil { activity.findViewById<BarcodeView?>(R.id.camera_view) }
        val decoder = scanner.decoderFactory.createDecoder(emptyMap<com.google.zxing.DecodeHintType, Any>())
        assertEquals(profile("ann@example.com").getString("universalLink"), decoder.decode(pixels(ownCode)).text)
        val code = URL(profile("bob@example.com").getString("qrCodeURL")).openStream().use(BitmapFactory::decodeStream)
        val result = decoder.decode(pixels(code))
        val resultHandler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(scanner) as Handler
        Message.obtain(resultHandler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, BarcodeResult(result, null)).sendToTarget()

        val name = runUiUntil { activity.findViewById<TextView?>(R.id.profile_name)?.takeIf { it.text?.toString() == "Bob" } }
        assertEquals("Bob", name.text.toString())
    }
}

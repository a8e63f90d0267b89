/*
 * Checks that asking for the account's avatar image delivers the pixels of its tile from the
 * portraits atlas to the delegate. The server serves a 100×10 PNG atlas and a names list. The
 * avatar string's second field, archer, sits at index 1 of that list and selects the second
 * 10-pixel tile. The inner Game delegate queues each image with its id, the test polls that queue
 * while running the UI loop, then rebuilds a bitmap from the bytes and samples its centre.
 */
package com.sellerex.id

import accountserver.AccountServer
import android.graphics.Bitmap
import android.graphics.Color
import app.ui.util.RemoteConfigKey
import host.HostExample.Companion.configuration
import host.HostExample.Companion.logIn
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.startSession
import host.HostExample.PrintingDelegate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

/** Job 21: the host asks for the image of the account's avatar; the delegate gets its tile of the served portraits atlas. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AvatarImageTest {
    private val server = AccountServer()
    /**
     * A thread-safe queue collects each delivery, so that images.poll() inside runUiUntil can pick
     * it up.
     */
    private val images = LinkedBlockingQueue<Pair<String, ByteArray>>()

    @After
    fun stop() = server.close()

    private inner class Game(config: IdConfiguration) : SupercellIdDelegate by PrintingDelegate(config) {
        override fun avatarImageData(data: ByteArray, length: Int, width: Int, height: Int, imageId: String) {
            images.add(imageId to data)
        }
    }

    @Test
    fun theDelegateGetsTheAvatarOfTheAccount() {
        // An atlas of 10 tiles of 10×10: the second one, "archer" in the names list, is red.
        val atlas = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888).apply {
            // Columns 10 to 19 are red, which is the second tile, matching index 1 in the names
            // list.
            for (x in 10 until 20) for (y in 0 until 10) setPixel(x, y, Color.RED)
        }
        server.putAsset("Android/mdpi/portraits.png", ByteArrayOutputStream().also { atlas.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        server.manifest().put("conf", JSONObject().put("names", JSONArray().put("barbarian").put("archer")))
        startSession(Game(configuration(server.start())))
        server.addAccount("ann@example.com", "Ann")
        // The avatar is set on the server before login, and its string comes back unchanged as the
        // image id.
        server.call("ann@example.com", "profile.set", mapOf("avatarImage" to "0,archer,#336699,#112233"))
        logIn(server, "ann@example.com")
        // Waits until the served names list has been applied, because the tile is picked by its
        // position in that list.
        runUiUntil { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.NAMES)?.takeIf { "archer" in it } }

        SupercellId.requestProfileInfo()
        SupercellId.requestAvatarImageData(runUiUntil { SupercellId.profileImage })
        val (imageId, data) = runUiUntil { images.poll() }
        assertEquals("0,archer,#336699,#112233", imageId)
        // The 10×10 tile arrives as 90×90 pixels at 4 bytes each: 90 × 90 × 4 = 32400 bytes.
        assertEquals(90 * 90 * 4, data.size)
        val image = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(ByteBuffer.wrap(data)) }
        // The centre pixel at (45, 45) is red, so the second tile was used, not the first.
        assertEquals(Color.RED, image.getPixel(45, 45))
    }
}

/*
 * Installs two packages with different signatures, whitelists only the first by its signer's
 * SHA-256 digest, and sends a GetSharedData ordered broadcast on behalf of each to ask for the
 * stored account list. The answer comes back through a PendingIntent whose creator package is set
 * to the asking app, and a receiver registered per package catches the reply broadcast. The
 * whitelisted package must get back exactly the stored value, and the other must get no result.
 */
package com.sellerex.id

import accountserver.AccountServer
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import app.asset.ManifestVerifier
import app.ui.util.SharedDataStore
import host.HostExample
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo
import java.security.MessageDigest

/** Job 6: a sibling app asks for the account list with the GetSharedData broadcast; only a whitelisted signer gets it. */
@RunWith(RobolectricTestRunner::class)
class SharedDataBroadcastTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun aWhitelistedSignerGetsTheStoredAccountsAndAnotherNothing() {
        val context = HostExample.startSession(server).applicationContext
        server.addAccount("ann@example.com", "Ann")
        HostExample.logIn(server, "ann@example.com")
        val sibling = installApp(context, "com.example.sibling", byteArrayOf(1, 2, 3))
        val stranger = installApp(context, "com.example.stranger", byteArrayOf(4, 5, 6))
        // The remote manifest's whitelist, as the SDK applies it: the sibling with its signer's SHA-256.
        ManifestVerifier("", false).applyWhitelist(JSONObject().put("androidWhitelist", JSONObject().put(sibling.first, sibling.second)))

        // The same key is used to read the shared-data store directly and to ask through the
        // broadcast, so the two values can be compared.
        val key = "SCID_prod_accounts"
        val stored = SharedDataStore.factory[context].store?.read(key)
        // The stored value is a JSON array of account objects, and the logged-in account must be
        // in it before the broadcast is tested.
        val accounts = JSONArray(stored)
        assertTrue((0 until accounts.length()).any { accounts.getJSONObject(it).getString("email") == "ann@example.com" })
        assertEquals(stored, ask(context, sibling.first, key))
        assertNull(ask(context, stranger.first, key))
    }

    /** Installs packageName signed with cert; returns it with the signer digest in the whitelist's form. */
    private fun installApp(context: Context, packageName: String, cert: ByteArray): Pair<String, String> {
        val signature = Signature(cert)
        val signingInfo = SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(signature)) }
        shadowOf(context.packageManager).installPackage(PackageInfo().also { it.packageName = packageName; it.signingInfo = signingInfo })
        // Formats the digest as upper-case hex bytes joined by colons. Bytes 1 and 171 give 01:AB,
        // so a 32-byte SHA-256 becomes 32 pairs with 31 colons.
        val digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString(":") { "%02X".format(it) }
        return packageName to digest
    }

    /** Sends GetSharedData for key as packageName would, with a reply intent of its own; returns the reply's result. */
    private fun ask(context: Context, packageName: String, key: String): String? {
        // A separate action per package keeps the two asks from catching each other's replies.
        val action = "reply.$packageName"
        // The receiver writes this variable, and runUiUntil polls it until it is no longer null.
        var reply: Intent? = null
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { reply = intent }
        }, IntentFilter(action), Context.RECEIVER_EXPORTED)
        // FLAG_MUTABLE lets the answering side add its result extra to the reply intent.
        // FLAG_ONE_SHOT lets that intent be sent only once.
        val sender = PendingIntent.getBroadcast(context, 1, Intent(action), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE)
        // Everything else in the two asks is identical, so the creator package is the only thing
        // that tells the sibling's request from the stranger's.
        shadowOf(sender).setCreatorPackage(packageName)
        context.sendOrderedBroadcast(Intent("com.sellerex.id.GetSharedData").setPackage(context.packageName)
                .putExtra("sender", sender).putExtra("key", key), null)
        // Waits, running the UI, until a reply has arrived. A missing result extra is what the
        // stranger's ask is expected to return.
        return HostExample.runUiUntil { reply }.getStringExtra("result")
    }
}

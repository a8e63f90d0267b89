package app.asset

import accountserver.AccountServer
import app.ui.util.RemoteConfigKey
import com.sellerex.id.SupercellId
import host.HostExample.Companion.configuration
import host.HostExample.Companion.dropSession
import host.HostExample.Companion.runUiUntil
import host.HostExample.PrintingDelegate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference
import java.util.concurrent.CompletableFuture

/**
 * Job 31: preloading fetches the asset manifest from the stand-in, applies its configuration and syncs the files it names.
 * The stand-in can't sign the manifest with a key the SDK trusts, so the check fails and the whitelist is not taken.
 */
@RunWith(RobolectricTestRunner::class)
class AssetSyncTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun preloadSyncsTheServedStringsAndConfigurationButNotTheUnverifiedWhitelist() {
        server.putAsset("Localizations/en/account.strings", "\"sync_test_title\" = \"Served by the stand-in\";\n".toByteArray())
        server.manifest().put("conf", JSONObject().put("names", JSONArray().put("archer")))
                .put("androidWhitelist", JSONObject().put("com.example.game", JSONArray()))
        // A newly started game process: no remote configuration and no session yet (one made here would fetch the manifest too).
        SupercellId.remoteConfiguration.value = null
        dropSession()
        SupercellId.weakContext = WeakReference(RuntimeEnvironment.getApplication())
        SupercellId.delegate = PrintingDelegate(configuration(server.start()))

        // A background task (as the manifest fetch the session starts) asks for the session while preload makes it: one session.
        val asked = CompletableFuture.supplyAsync { SupercellId.sharedServices }
        SupercellId.preload()
        val session = SupercellId.sharedServices
        assertSame(session, asked.get())
        assertEquals("Served by the stand-in", runUiUntil { SupercellId.sharedServices.localizer.localize("sync_test_title") })
        assertSame(session, SupercellId.sharedServices)
        assertEquals(listOf("archer"), SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.NAMES))
        assertNull(SupercellId.sharedServices.applicationContext.getSharedPreferences("SharedDataWhitelist", 0).getString("Whitelist", null))
    }
}

/*
 * Keeps a map from package names to expected certificate fingerprints as a Deferred that callers
 * can await before it is filled. The constructor is private, so instances come only from the
 * LazyValue companion. The init block hands a_2.L a lambda that reads the JSON saved under
 * "Whitelist" in the SharedDataWhitelist preferences, uses a built-in default instead, and passes
 * the result to applyWhitelist. applyWhitelist runs under the object's lock, completes the first
 * Deferred, and replaces it later only when forced.
 */
package app.sharedata

import android.content.Context
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject
import app.ui.util.LazyValue

class SharedDataWhitelistStore private constructor(context: Context) {

    companion object Factory: LazyValue<SharedDataWhitelistStore, Context>(::SharedDataWhitelistStore) {
        /**
         * The keys are package names, and the values are SHA-256 certificate digests in the
         * colon-separated uppercase hex form that SignatureUtils compares against.
         */
        private val DEFAULT_WHITELIST = JSONObject(mapOf(
            "com.sellerex.brawlstars" to
                "73:1A:29:E8:0B:7C:A8:9C:7E:9B:39:D3:81:82:1E:E8:DC:CD:1B:04:56:78:2F:78:86:50:94:5E:7D:60:D8:D3",
            "com.sellerex.boombeach" to
                "4E:06:BD:0A:53:1F:FE:9E:17:53:C5:23:8E:50:EA:B8:5B:02:F1:78:14:C0:FA:25:65:38:2C:C0:23:D1:57:02",
            "com.sellerex.clashofclans" to
                "9E:A1:46:D9:35:C0:BE:2E:4B:57:63:96:E6:A5:E1:DE:6D:CB:69:A7:1A:F4:E4:17:B0:A5:B8:FE:8E:0D:4D:9C",
            "com.sellerex.clashroyale" to
                "59:EA:9D:ED:5F:79:29:8A:50:10:3D:25:44:97:CA:71:CA:80:33:24:92:C7:49:37:50:44:87:9B:8F:09:93:57",
            "com.sellerex.hayday" to
                "22:65:E9:01:9D:3E:0A:FC:1A:05:53:1D:14:F4:FF:53:46:A3:23:F7:ED:D1:F7:22:16:71:B7:64:C0:CC:1B:AB",
            "com.sellerex.clashquest" to
                "15:A7:20:59:96:51:FB:1D:9F:A6:4F:58:5B:C9:58:85:A1:33:53:7B:85:9B:6C:2A:C9:E8:EF:51:39:FD:F6:D1",
        ))
    }

    val appContext = context.applicationContext


    /**
     * It starts incomplete so that readers can await it before the first applyWhitelist call fills
     * it.
     */
    var whitelist: Deferred<Map<String, String>> = CompletableDeferred()
        private set

    init {
        a_2.L {
            val prefs = appContext.getSharedPreferences("SharedDataWhitelist", Context.MODE_PRIVATE)
            // A null, missing or malformed stored string falls back to DEFAULT_WHITELIST. Because
            // force is false, this never overwrites a whitelist that was already applied.
            val whitelist = prefs
                ?.getString("Whitelist", null)
                ?.let {
                    try {
                        JSONObject(it)
                    } catch (e: JSONException) {
                        null
                    }
                }
                ?: DEFAULT_WHITELIST
            applyWhitelist(whitelist, false)
        }
    }


    fun applyWhitelist(json: JSONObject, force: Boolean) {
        synchronized(this) {
            if (!whitelist.isCompleted || force) {
                // Entries whose value is JSON null or not a String are dropped; for example,
                // {"a":"X","b":1} yields {a=X}.
                val data = json
                    .keys()
                    .asSequence()
                    .map {
                        (json.opt(it)?.takeUnless { value -> value == JSONObject.NULL } as? String)
                            ?.let { whiteList ->
                                Pair(it, whiteList)
                            }
                    }
                    .filterNotNull()
                    .toMap()
                data.keys.toString()
                // complete returns false once the Deferred is already completed, as happens on a
                // forced update, so a new completed Deferred replaces it. Code still holding the
                // old one keeps the old map.
                if ((whitelist as? CompletableDeferred<Map<String, String>>)?.complete(data) != true) {
                    whitelist = CompletableDeferred(data)
                }
            }
        }
    }
}

/*
 * Deletes the SharedDataWhitelist preferences file that SharedDataWhitelistStore reads its saved
 * whitelist from.
 */
package app.sharedata

import android.content.Context

class ClearPrefs(val context: Context): () -> Unit {
    override fun invoke() {
        context.deleteSharedPreferences("SharedDataWhitelist")
    }
}

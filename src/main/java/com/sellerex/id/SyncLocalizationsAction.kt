/*
 * When given true and the localizer reports changed assets, downloads each changed asset from the
 * manifest loader's base URL in priority order. Progress is counted in pendingCount, which the
 * manifest loader shares with each file handler and LocalizationsSyncedCallback; a nonzero count
 * makes a new call report false at once. Shared accounts are loaded on every true call, after the
 * sync is started or skipped.
 */
package com.sellerex.id

import app.asset.ByteArrayCallbackAdapter
import app.asset.ErrorCallbackAdapter
import app.asset.LocalizationFileHandler
import app.asset.StringOrderComparator
import app.ui.util.ImageLoader
import app.ui.util.ReadBytesFunction

internal object SyncLocalizationsAction : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        if (p1) {
            val localizer = SupercellId.sharedServices.localizer
            if (!localizer.getChangedAssetNames().isEmpty()) {
                val manifestLoader = SupercellId.sharedServices.manifestLoader
                val callback = LocalizationsSyncedCallback
                // Only one batch of downloads may run at a time
                if (manifestLoader.pendingCount > 0) {
                    callback(false)
                } else {
                    val account = SupercellId.sharedServices.account
                    val drawableCache = SupercellId.sharedServices.localizer.drawableCache
                    // Reads the loaded asset names while holding the assets map's lock.
                    val loadedNames = synchronized(drawableCache.assets) {
                        drawableCache.assets.keys
                    }
                    // Priority order: Localizations first, then already loaded assets, then
                    // profile assets for an account that can show a profile, or else game assets
                    // plus the configured game.
                    val assetNames = setOf("Localizations") + loadedNames + (
                            if (account != null && account.canShowProfile) manifestLoader.profileAssetNames
                            else manifestLoader.gameAssetNames + SupercellId.sharedServices.configuration.game)
                    // The LinkedHashSet keeps the order built above and drops duplicates before
                    // the comparator sorts the changed names by it.
                    val names = SupercellId.sharedServices.localizer.getChangedAssetNames().sortedWith(StringOrderComparator<String>(LinkedHashSet(assetNames)))
                    if (names.isEmpty()) {
                        callback(true)
                    } else {
                        // Set before any download starts, e.g. three changed names give
                        // pendingCount 3.
                        manifestLoader.pendingCount = names.size
                        for (name in names) {
                            // Exactly one slash joins the parts, e.g. base "root/" and name
                            // "/a.csv" give "root/a.csv".
                            val url = manifestLoader.baseUrl.trimEnd('/') + "/" + name.trimStart('/')
                            val handler = LocalizationFileHandler(url, name, manifestLoader, callback)
                            val request = ImageLoader.download(url, false, ReadBytesFunction)
                            io.sentry.android.ndk.a_2.I(request, ByteArrayCallbackAdapter(handler))
                            io.sentry.android.ndk.a_2.f(request, ErrorCallbackAdapter(handler))
                        }
                    }
                }
            }
            SupercellId.sharedServices.loadSharedAccounts()
        }
    }
}

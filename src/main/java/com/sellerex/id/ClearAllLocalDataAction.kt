/*
 * Wipes stored local data in two independent parts: the localizer's folder under the no-backup
 * directory together with its in-memory state, then the resource helper's subdirectory. The
 * localizer part runs only when noBackupFilesDir is non-null, and the resource part has its own
 * null check, so either can run without the other.
 */
package com.sellerex.id

import app.asset.LocalizationManager
import app.util.CommonUtils
import java.io.File

internal object ClearAllLocalDataAction : Function0<Unit> {
    override fun invoke() {
        val localizer = SupercellId.sharedServices.localizer
        val context = localizer.context
        val noBackupFilesDir = context.noBackupFilesDir
        val file = if (noBackupFilesDir != null) File(noBackupFilesDir, "supercellid") else null
        if (file != null) {
            file.deleteRecursively()
            localizer.drawableCache.decodedAssets.clear()
            val storage = localizer.storage
            storage.currentLanguage = null
            // Publish an empty update so observers drop the removed localizations
            storage.updater.bindPromise(CommonUtils.createHolder(LocalizationManager.UpdateLanguageResult(emptyMap(), emptyMap())))
            localizer.localAssets.clear()
            // Persists the emptied local asset list so the saved list matches the deleted folder.
            localizer.saveLocalAssets()
        }
        val resourceHelper = SupercellId.sharedServices.resourceHelper
        val subdirectory = resourceHelper.getSubdirectory(resourceHelper.context)
        if (subdirectory != null) {
            subdirectory.deleteRecursively()
        }
    }
}

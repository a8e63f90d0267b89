package com.sellerex.id

/** Ends a sync of changed assets: a finished sync keeps the hashes of what it stored; a refused one (another sync still running) keeps nothing. */
internal object LocalizationsSyncedCallback : (Boolean) -> Unit {
    override fun invoke(synced: Boolean) {
        if (synced) SupercellId.sharedServices.localizer.saveLocalAssets()
    }
}

/*
 * Deletes the resource helper's subdirectory with everything in it; nothing happens when
 * getSubdirectory returns null.
 */
package com.sellerex.id

internal object ClearFilesAction : Function0<Unit> {
    override fun invoke() {
        val resourceHelper = SupercellId.sharedServices.resourceHelper
        val subdirectory = resourceHelper.getSubdirectory(resourceHelper.context)
        if (subdirectory != null) {
            subdirectory.deleteRecursively()
        }
    }
}

/*
 * Assigns the given account list to the storage's accounts property.
 */
package app.ui.util

import com.sellerex.id.IdAccount

internal class ReceiverListSetter : (SharedAccountStorage, List<IdAccount>) -> Unit {
    override fun invoke(storage : SharedAccountStorage, bundleCollection: List<IdAccount>) {
        storage.accounts = bundleCollection
    }
}

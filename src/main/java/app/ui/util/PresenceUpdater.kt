/*
 * Keeps presences in step with incoming maps, storing the last filtered map in the shared ref. A
 * null stored map, on the first call or after null input, triggers a full reset. Otherwise only
 * changed entries are sent, plus cleared entries for vanished accounts.
 */
package app.ui.util

import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdPresence
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount
import kotlin.jvm.internal.Ref

class PresenceUpdater(val converter: SessionManager, val configuration: IdConfiguration, val state: Ref.ObjectRef<Map<IdSocialAccount, Map<*, *>>?>) : Function1<Map<IdSocialAccount, Map<*, *>>?, Unit> {
    override fun invoke(presences: Map<IdSocialAccount, Map<*, *>>?) {
        // Keeps accounts with an scid or whose app account is the configured app, then drops empty
        // maps.
        val map = presences?.filterKeys { it.scid != null || it.appAccount?.app == configuration.app }
            ?.filterValues {it.isNotEmpty() }
        val old = state.element
        state.element = map
        if (old == null) {
            SupercellId.resetPresences((map ?: mapOf()).map { SessionManager.buildPresence(converter, it) })
        } else {
            val updated = map?.filterNot { (key, value) -> old[key] == value }
            // With map null, every old account counts as removed.
            val removed = old.filterNot { (key, _) -> map?.get(key) != null }
            val updatedList = updated?.map { SessionManager.buildPresence(converter, it) }.orEmpty()
            // A removed account is sent as an IdPresence holding only the account, with the other
            // arguments null or false.
            val removedList = removed.keys.map { IdPresence(it, null, null, false, null, null, null) }
            val presenceList = removedList + updatedList
            if (presenceList.isNotEmpty()) {
                SupercellId.updatePresences(presenceList)
            }
        }
    }
}

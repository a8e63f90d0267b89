/*
 * Replaces the whole presence store with a received snapshot through ResetTo, so accounts missing
 * from it are dropped.
 */
package app.profile2

import app.id.model.AppId
import app.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount

internal class PresenceSyncHandler(private val presenceStore: PresenceStore) : (Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>) -> Unit {
    override fun invoke(presences: Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>) {
        presenceStore.update(PresenceStore.PresenceAction.ResetTo(presences))
    }
}

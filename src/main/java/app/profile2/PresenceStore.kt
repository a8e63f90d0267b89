/*
 * Holds presence statuses per social account, changed only through PresenceAction reducers passed
 * to update. Update merges reported statuses into the current map and deletes listed accounts;
 * ResetTo makes the key set match a full snapshot. New statuses are combined by mergeStatuses with
 * the account's previous entry, or with null for an account not yet present.
 */
package app.profile2

import app.id.model.AppId
import app.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount

class PresenceStore : ObservableValue<Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>>() {
    sealed class PresenceAction private constructor() : Reducer<Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>?> {
        data class Update(
            val added: Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>,
            val removed: List<IdSocialAccount>,
        ) : PresenceAction() {
            override fun invoke(presences: Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>?): Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>? {
                // With nothing added the map is kept as is, so a null state stays null; removals
                // come last, so an account both added and removed ends up absent. Example: {A}
                // with added {B} and removed [A] gives {B: mergeStatuses(null, B's statuses)}.
                return if (added.isNotEmpty()) {
                    (presences ?: mapOf()).let { id2Status ->
                        (id2Status + added.mapValues { (account, statuses) ->
                            IdPresenceStatus.PresenceUtils.mergeStatuses(
                                presences?.get(account),
                                statuses
                            )
                        })
                    }
                } else {
                    presences
                }?.let { id2Status ->
                    id2Status - removed
                }
            }
        }

        class ResetTo(private val presences: Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>) : PresenceAction() {
            override fun invoke(old: Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>?): Map<IdSocialAccount, Map<AppId, IdPresenceStatus>> {
                // Accounts missing from the new presences are dropped, the others get merged statuses
                val removed = (old?.keys).orEmpty() - presences.keys
                val id2Status = old.orEmpty()
                // Example: old {A, B}, new {B, C} gives removed {A} and a result of {B: merged old
                // and new, C: merged null and new}; the result is never null.
                return (id2Status + presences.mapValues { (account, statuses) ->
                    IdPresenceStatus.PresenceUtils.mergeStatuses(
                        old?.get(account),
                        statuses
                    )
                }) - removed
            }

            /**
             * ResetTo equality and hash depend only on the snapshot.
             */
            override fun equals(other: Any?): Boolean {
                return if (other is ResetTo) {
                    presences == other.presences
                } else {
                    super.equals(other)
                }
            }

            override fun hashCode(): Int {
                return presences.hashCode()
            }

            override fun toString(): String {
                return "ResetTo(presences=${presences})"
            }
        }
    }

    /**
     * A null map means the account is gone and is removed; otherwise its statuses are merged in as
     * the only added entry.
     */
    fun reportPresences(accountId: IdSocialAccount, presences: Map<AppId, IdPresenceStatus>?) {
        update(
            PresenceAction.Update(
                added = if (presences != null) {
                    mapOf(accountId to presences)
                } else {
                    mapOf()
                },
                removed = if (presences == null) {
                    listOf(accountId)
                } else {
                    listOf()
                }
            )
        )
    }
}

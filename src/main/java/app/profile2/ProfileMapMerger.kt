package app.profile2

import account.linking.SharedProfile

/**
 * Adds every loaded profile to the shared profile cache, replacing any entries that have equal
 * keys.
 */
internal object ProfileMapMerger : Function1<Map<String, SharedProfile>, Unit> {

    override fun invoke(it: Map<String, SharedProfile>) {
        ProfileRepository.profileCache += it
    }
}

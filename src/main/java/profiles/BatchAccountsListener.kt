package profiles

import account.linking.SharedProfile

/**
 * Keeps the profiles that the stored and shared accounts' tokens answered with, by scid, for the
 * next ProfilesRequest.
 */
internal object BatchAccountsListener : (List<SharedProfile>) -> Unit {
    val profiles = HashMap<String, SharedProfile>()

    override fun invoke(result: List<SharedProfile>) {
        synchronized(profiles) {
            result.forEach { profile -> profile.scid?.let { profiles[it] = profile } }
        }
    }
}

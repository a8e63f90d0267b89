/*
 * Empties the shared in-memory profile cache, then deletes the IdProfiles shared-preferences file.
 */
package app.profile2

import android.content.Context

class ClearProfileStorage(val context: Context) : Function0<Unit> {
    override fun invoke() {
        ProfileRepository.profileCache.clear()
        context.deleteSharedPreferences("IdProfiles")
    }
}

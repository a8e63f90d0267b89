/*
 * Turns a completed profile image result into a new repository profile fetch and returns that
 * call; the argument itself is unused.
 */
package app.profile2

import app.id.model.IdProfileImageComplete
import coroutines.ApiCall

internal class ProfileRefreshTrigger(
    val presenter: ProfileRepository
) : Function1<IdProfileImageComplete, ApiCall> {

    override fun invoke(it: IdProfileImageComplete): ApiCall {
        return presenter.fetchProfile()
    }

}

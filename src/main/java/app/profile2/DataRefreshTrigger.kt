/*
 * Turns a completed profile image result into a new profile fetch from the repository and returns
 * that call; the argument itself is not read.
 */
package app.profile2

import app.id.model.IdProfileImageComplete
import coroutines.ApiCall

internal class DataRefreshTrigger(
    val presenter: ProfileRepository
) : Function1<IdProfileImageComplete, ApiCall> {

    override fun invoke(it: IdProfileImageComplete): ApiCall {
        return presenter.fetchProfile()
    }

}

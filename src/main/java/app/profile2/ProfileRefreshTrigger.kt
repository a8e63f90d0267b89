package app.profile2

import app.id.model.IdProfileImageComplete

internal class ProfileRefreshTrigger(
    val presenter: ProfileRepository
) : Function1<IdProfileImageComplete, Any?> {

    override fun invoke(it: IdProfileImageComplete): Any? {
        // As in DataRefreshTrigger, the completion value is unused and only a refetch runs.
        return presenter.fetchProfile()
    }

}

package app.profile2

import app.id.model.IdProfileImageComplete

internal class DataRefreshTrigger(
    val presenter: ProfileRepository
) : Function1<IdProfileImageComplete, Any?> {

    override fun invoke(it: IdProfileImageComplete): Any? {
        // The completion value is unused. Any image completion triggers a profile fetch.
        return presenter.fetchProfile()
    }

}

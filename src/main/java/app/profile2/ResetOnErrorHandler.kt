/*
 * Error callback that clears the repository's profile for any exception.
 */
package app.profile2

internal class ResetOnErrorHandler(
    val presenter: ProfileRepository
) : Function1<Exception, Unit> {

    override fun invoke(it: Exception) {
        presenter.update(ProfileRepository.ProfileAction.ClearProfile)
    }

}

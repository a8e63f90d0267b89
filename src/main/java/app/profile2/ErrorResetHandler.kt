/*
 * Error callback that clears the repository's profile, whatever the exception is.
 */
package app.profile2

internal class ErrorResetHandler(
    val presenter: ProfileRepository
) : Function1<Exception, Unit> {

    override fun invoke(it: Exception) {
        presenter.update(ProfileRepository.ProfileAction.ClearProfile)
    }

}

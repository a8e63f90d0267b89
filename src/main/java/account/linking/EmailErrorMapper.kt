/*
 * Converts any exception into another by passing it, with the stored helper, to
 * mapChangeEmailError.
 */
package account.linking

class EmailErrorMapper(
    private val helper: EmailChangeHelper
) : (Exception) -> Exception {

    override fun invoke(e: Exception): Exception {
        return EmailChangeHelper.mapChangeEmailError(helper, e)
    }
}

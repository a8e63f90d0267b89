/*
 * Replaces a ProtectionException whose error is "expired" with a new ProtectionException carrying
 * a more specific code; other exceptions pass through.
 */
package account.linking

class ExpiredErrorHandler(
    private val helper: ErrorHelper
) : (Exception) -> Exception {

    override fun invoke(e: Exception): Exception {
        return if (e is ProtectionException && e.error == "expired") {
            ProtectionException("enable_account_protection_expired")
        } else {
            e
        }
    }
}

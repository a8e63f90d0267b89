package account.linking

/**
 * Carries the server's error string, or "generic" when the response gives none.
 */
class ApiException(override val message: String) : Exception(message)

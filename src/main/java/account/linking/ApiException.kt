package account.linking

/**
 * Carries the server's error string, or "generic" when the response gives none.
 */
class ApiException(override val message: String) : Exception(message) {
    val error: String get() = message

    val errorCode: String get() = message
}

/** The name handlers of account protection errors use. */
typealias ProtectionException = ApiException

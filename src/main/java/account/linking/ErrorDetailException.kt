package account.linking

/**
 * The detail is kept in its own field; the exception message itself stays null.
 */
class ErrorDetailException(val detail: String) : Exception()

package account.linking

/**
 * The detail is kept in its own field; the exception message itself stays null.
 */
class ErrorDetailException(val detail: String) : Exception()

/** Thrown for a 401 answer to a sent scid token; the detail is that token. */
typealias ScidTokenException = ErrorDetailException

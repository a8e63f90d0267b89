/*
 * Function type for handling a failed nickname submit, given the fragment and exception.
 */
package app.friends

typealias SubmitErrorHandler = (NicknameFragment, Exception) -> Unit

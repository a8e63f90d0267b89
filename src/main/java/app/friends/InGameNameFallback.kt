/*
 * Function type for a callback that receives the nickname fragment and an exception.
 */
package app.friends

typealias InGameNameFallback = (NicknameFragment, Exception) -> Unit

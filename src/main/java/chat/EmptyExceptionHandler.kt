/*
 * Ignores the exception; ChatDialog's adapter uses it so a failed diff is dropped.
 */
package chat

fun emptyExceptionHandler(e: Exception) {
}

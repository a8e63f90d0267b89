/*
 * An exception type with no message or cause, recognised only by its class.
 */
package app.ui.util

class ImageLoadException : Exception()

/*
 * A ClassCastException subtype that carries only an optional message.
 */
package app.common

class TypeCastException(
  message: String?
) : ClassCastException(message)

/*
 * Lists four visibility levels, from PUBLIC down to PRIVATE.
 */
package app.reflect.property

enum class Visibility {
    PUBLIC, PROTECTED, INTERNAL, PRIVATE
}

/*
 * Describes a property read without arguments, through get, its getter, and an optional delegate
 * object.
 */
package app.reflect.property

interface ReadableProperty<R : Any> : PropertyAttributes<R>, Function0<R> {
    fun get(): R
    val getter: Getter<R>

    val delegate: Any?

    interface Getter<R : Any> : PropertyAttributes.PropertyAccessor<R>, Function0<R>
}

/*
 * Describes a property read from a receiver, where calling it or its getter maps a T to an R.
 */
package app.reflect.property

interface ExtensionProperty<T : Any, R : Any> : PropertyAttributes<R>, Function1<T, R> {
    val getter: ExtensionGetter<T, R>

    interface ExtensionGetter<T : Any, R : Any> : PropertyAttributes.PropertyAccessor<R>, Function1<T, R>
}

/*
 * Adds a setter to a readable property, which is invoked with the new value.
 */
package app.reflect.property

interface MutableProperty<R : Any> : ReadableProperty<R>, PropertyAttributes<R> {
    val setter: Setter<R>

    interface Setter<R : Any> : SuspendableCallable<R>, Function1<R, Unit>
}

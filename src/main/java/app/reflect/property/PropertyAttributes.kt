package app.reflect.property

interface PropertyAttributes<R : Any> : ProfileViewModel<R> {
    val isLateinit: Boolean
    val isConst: Boolean

    /**
     * Shared base for accessors, typed by the property's value type.
     */
    interface PropertyAccessor<R : Any> : Suspendable<R>
}

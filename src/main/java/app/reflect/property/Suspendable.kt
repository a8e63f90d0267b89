package app.reflect.property

/**
 * Redeclared so every suspendable member supplies its own flag.
 */
interface Suspendable<R : Any> : ProfileViewModel<R> {
    override val isSuspend: Boolean
}

/*
 * Fixes Suspendable's result to Unit, and MutableProperty.Setter builds on it.
 */
package app.reflect.property

interface SuspendableCallable<R : Any> : Suspendable<Unit>

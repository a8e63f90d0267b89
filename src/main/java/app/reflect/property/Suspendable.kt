/*
 * Redeclares KCallable's isSuspend flag as this interface's only member.
 */
package app.reflect.property

import kotlin.reflect.KCallable

interface Suspendable<R : Any> : KCallable<R> {
    override val isSuspend: Boolean
}

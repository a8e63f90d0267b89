/*
 * Extends KCallable with lateinit and const flags, plus a base accessor type.
 */
package app.reflect.property

import kotlin.reflect.KCallable

interface PropertyAttributes<R : Any> : KCallable<R> {
    val isLateinit: Boolean
    val isConst: Boolean

    interface PropertyAccessor<R : Any> : Suspendable<R>
}

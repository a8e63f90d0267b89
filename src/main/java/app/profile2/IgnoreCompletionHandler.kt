package app.profile2

import ic.g0_2

internal object IgnoreCompletionHandler :
    Function1<g0_2<*>, Unit> {

    /**
     * As in NoOpHandler, the completion value is discarded and nothing happens.
     */
    override fun invoke(it: g0_2<*>) {
    }
}

package app.profile2

import ic.g0_2

internal object NoOpHandler :
    Function1<g0_2<*>, Unit> {

    /**
     * The received value is discarded, so invoking this has no effect.
     */
    override fun invoke(it: g0_2<*>) {
    }
}

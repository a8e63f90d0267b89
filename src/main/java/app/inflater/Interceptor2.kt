package app.inflater

import app.inflater.chain.Chain

/** One step of view inflation: it may proceed along the chain and change the view it gives back. */
interface Interceptor2 {
    fun intercept(chain: Chain): InflateResult
}

package app.inflater.chain

import app.inflater.InflateRequest
import app.inflater.InflateResult

/** The rest of the inflation after an interceptor: [proceed] runs the next steps for a request. */
interface Chain {
    val request: InflateRequest

    fun proceed(request: InflateRequest): InflateResult
}

/*
 * Clears the run-in-background flag first, then tells the delegate, if one is set, that the
 * background timeout happened.
 */
package com.sellerex.id

internal object BackgroundTimeoutAction : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        SupercellId._isRunInBackgroundEnabled = false
        val delegate = SupercellId.delegate
        if (delegate != null) {
            delegate.backgroundTimeout()
        }
    }
}

/*
 * Completes the transition's headDeferred when invoked, ignoring the fragment list it receives.
 */
package com.sellerex.id.ui

internal class BackStackUpdateLambda(private val backStackEntry: BackStack.DefaultTransition) : (List<Any?>) -> Unit {
    override fun invoke(fragmentList: List<Any?>) {
        backStackEntry.headDeferred.complete(Unit)
    }
}

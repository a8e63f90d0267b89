package com.sellerex.id.ui

import androidx.fragment.app.Fragment

class BackStackUpdateLambda(private val backStackEntry: BackStack.DefaultTransition) : (List<Fragment>) -> Unit {
    override fun invoke(fragmentList: List<Fragment>) {
        // The fragment list is ignored, and Unit is handed to headDeferred.
        backStackEntry.headDeferred.G(Unit)
    }
}

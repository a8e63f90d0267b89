/*
 * Creates a StoredConfigState for the context SupercellId holds weakly, throwing
 * IllegalStateException when no reference is set or the context has been collected.
 */
package com.sellerex.id

import app.profile2.StoredConfigState

internal object CreateStoreFactoryAction : Function0<StoredConfigState> {
    override fun invoke(): StoredConfigState {
        val weakContext = SupercellId.weakContext
        if (weakContext != null) {
            val context = weakContext.get()
            if (context != null) {
                return StoredConfigState(context)
            }
        }
        throw IllegalStateException("No context available")
    }
}

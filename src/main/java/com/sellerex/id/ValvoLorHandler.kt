/*
 * When the captured token still matches the current account, wraps each connected system string in
 * IdConnectedGame and passes the array to the delegate.
 */
package com.sellerex.id

import com.sellerex.id.model.IdInfo

internal class ValvoLorHandler(private val scidToken: String) : Function1<IdInfo, Unit> {
    override fun invoke(value: IdInfo) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            // Mapping is skipped entirely when no delegate is set.
            val delegate = SupercellId.delegate
            if (delegate != null) {
                val idConnectedGameArray = value.connectedSystems.map { str -> IdConnectedGame(str) }.toTypedArray()
                delegate.valvoLor(idConnectedGameArray)
            }
        }
    }
}

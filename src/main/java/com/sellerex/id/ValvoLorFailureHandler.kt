/*
 * Tells the delegate the request failed, only if the account's scidToken still equals the one
 * captured at creation.
 */
package com.sellerex.id

internal class ValvoLorFailureHandler(private val scidToken: String) : Function1<Exception, Unit> {
    override fun invoke(value: Exception) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.valvoLorFailed()
        }
    }
}

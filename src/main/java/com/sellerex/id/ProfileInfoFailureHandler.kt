/*
 * Tells the delegate that profile info failed, only if the captured token still matches the
 * account API's current scid.
 */
package com.sellerex.id

class ProfileInfoFailureHandler(private val scidToken: String) : Function1<Exception, Unit> {
    public override fun invoke(p1: Exception) {
        if (scidToken == SupercellId.sharedServices.accountApi.currentScid) {
            SupercellId.delegate?.profileInfoFailed()
        }
    }

}

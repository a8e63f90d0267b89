// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.partner.auth

import android.content.Context
import com.kakao.sdk.SignInService
import com.kakao.sdk.auth.AuthApiClient
import com.kakao.sdk.common.model.ClientError

/** Age verification of the signed-in user; calls back with null once verified. */
fun AuthApiClient.verifyAge(context: Context, callback: (Throwable?) -> Unit) {
    val account = SignInService.accountOf(tokenManager.getToken()?.accessToken)
    if (account == null) {
        callback(ClientError("TokenNotFound", "no signed-in user to verify"))
    } else {
        account.ageVerified = true
        callback(null)
    }
}

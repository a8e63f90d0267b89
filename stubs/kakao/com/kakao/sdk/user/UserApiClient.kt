// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.SignInService
import com.kakao.sdk.auth.TokenManager
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ApiError
import com.kakao.sdk.common.model.ApiErrorCause
import com.kakao.sdk.common.model.ApiErrorResponse
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.user.model.Account
import com.kakao.sdk.user.model.Profile
import com.kakao.sdk.user.model.User

class UserApiClient(private val tokenManager: TokenManager = TokenManager.instance) {
    /** Signs in with the account KakaoTalk on this device is signed in to. */
    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        // This stub ignores the context and issues a token at once for SignInService.talkAccount,
        // whereas the real SDK opens KakaoTalk through the context so the user can sign in and
        // consent.
        val accountId = SignInService.talkAccount
        if (accountId == null) {
            callback(null, ClientError("NotSupported", "KakaoTalk is not signed in on this device"))
            return
        }
        val token = SignInService.issueToken(accountId)
        tokenManager.setToken(token)
        callback(token, null)
    }

    fun me(callback: (user: User?, error: Throwable?) -> Unit) {
        val account = SignInService.accountOf(tokenManager.getToken()?.accessToken)
        if (account == null) {
            callback(null, invalidToken())
        } else {
            callback(User(account.id, Account(Profile(account.nickname, account.thumbnailUrl))), null)
        }
    }

    fun logout(callback: (error: Throwable?) -> Unit) {
        val token = tokenManager.getToken()
        tokenManager.clear()
        if (SignInService.accountOf(token?.accessToken) == null) {
            callback(invalidToken())
        } else {
            SignInService.revoke(token!!.accessToken)
            callback(null)
        }
    }

    companion object {
        @JvmStatic
        val instance by lazy { UserApiClient() }

        internal fun invalidToken() = ApiError(401, ApiErrorCause.InvalidToken, ApiErrorResponse(-401, "this access token does not exist"))
    }
}

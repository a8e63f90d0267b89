// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.auth

import com.kakao.sdk.auth.model.OAuthToken

/** Holds the token of the signed-in user for this app. */
class TokenManager {
    @Volatile
    private var token: OAuthToken? = null

    fun getToken(): OAuthToken? = token

    fun setToken(token: OAuthToken) {
        this.token = token
    }

    fun clear() {
        token = null
    }

    companion object {
        @JvmStatic
        val instance by lazy { TokenManager() }
    }
}

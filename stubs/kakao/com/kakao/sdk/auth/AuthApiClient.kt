// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.auth

class AuthApiClient(val tokenManager: TokenManager = TokenManager.instance) {
    fun hasToken(): Boolean = tokenManager.getToken() != null

    companion object {
        @JvmStatic
        val instance by lazy { AuthApiClient() }
    }
}

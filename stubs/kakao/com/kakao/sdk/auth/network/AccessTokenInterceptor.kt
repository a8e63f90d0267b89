// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.auth.network

import com.kakao.sdk.auth.TokenManager
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.network.ExceptionWrapper
import okhttp3.Interceptor
import okhttp3.Response

/** Signs each request with the user's access token; without a token the request is not sent. */
class AccessTokenInterceptor(private val tokenManager: TokenManager = TokenManager.instance) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenManager.getToken()
            ?: throw ExceptionWrapper(ClientError("TokenNotFound", "authentication tokens don't exist."))
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${token.accessToken}").build())
    }
}

/** Fails a request whose answer says the user has not agreed to the scopes it needs. */
class RequiredScopesInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 403 && response.peekBody(4096).string().contains("\"code\":-402")) {
            throw ExceptionWrapper(ClientError("InsufficientScope", "the user has not agreed to the required scopes"))
        }
        return response
    }
}

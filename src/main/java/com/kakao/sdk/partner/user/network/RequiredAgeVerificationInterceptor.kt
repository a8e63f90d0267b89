/*
 * Buffers each response body so it can be read twice. When an unsuccessful response carries the
 * RequiredAgeVerification cause, it blocks the calling thread while verifyAge runs. It then either
 * throws that error wrapped in ExceptionWrapper or resends the original request once and returns
 * the new response.
 */
package com.kakao.sdk.partner.user.network

import com.kakao.sdk.auth.AuthApiClient
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.common.model.ApiError
import com.kakao.sdk.common.model.ApiErrorCause
import com.kakao.sdk.common.model.ApiErrorResponse
import com.kakao.sdk.common.model.ApplicationContextInfo
import com.kakao.sdk.common.util.KakaoJson
import com.kakao.sdk.network.ExceptionWrapper
import com.kakao.sdk.partner.auth.verifyAge
import java.util.concurrent.CountDownLatch
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

internal class RequiredAgeVerificationInterceptor(
    private val contextInfo: ApplicationContextInfo = KakaoSdk.applicationContextInfo,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestToken = chain.request()
        val originalResponse = chain.proceed(requestToken)
        // Reading the body to a string consumes its stream, so the response is rebuilt below with
        // a new body holding the same text.
        val peekedString = originalResponse.body?.string()
        val peekedResponse = originalResponse.newBuilder().body(
            ResponseBody.create(originalResponse.body?.contentType(), peekedString.orEmpty()),
        ).build()

        if (!peekedResponse.isSuccessful) {
            val errorRes = peekedString?.let { KakaoJson.fromJson(it, ApiErrorResponse::class.java) }
            // The numeric code is parsed as JSON to map it onto an ApiErrorCause value.
            val errorCode = errorRes?.let { KakaoJson.fromJson(it.code.toString(), ApiErrorCause::class.java) }
            val requiredAgeVerificationError = errorCode?.let {
                errorRes?.let {
                    ApiError(
                        peekedResponse.code,
                        errorCode,
                        errorRes,
                    )
                }
            }

            if (requiredAgeVerificationError?.reason == ApiErrorCause.RequiredAgeVerification) {
                // Captures exception thrown by verifyAge function.
                var err: Throwable? = null
                val latch = CountDownLatch(1)
                AuthApiClient.instance.verifyAge(
                    contextInfo.applicationContext,
                ) {
                    err = it
                    latch.countDown()
                }
                // Blocks this thread until the verifyAge callback counts the latch down, with no
                // timeout.
                latch.await()
                // An error from verification ends the call here; otherwise the request is sent
                // again below.
                err?.let { throw ExceptionWrapper(it) }

                // Deliberately send original request.
                return chain.proceed(peekedResponse.request)
            }
        }
        return peekedResponse
    }
}

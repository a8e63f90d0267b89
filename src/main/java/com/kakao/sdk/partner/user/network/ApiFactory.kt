/*
 * Provides one lazily built Retrofit for the kapi host. Its OkHttp client runs the agent,
 * access-token, required-scope, age-verification and logging interceptors in the order they are
 * added.
 */
package com.kakao.sdk.partner.user.network

import com.kakao.sdk.auth.network.AccessTokenInterceptor
import com.kakao.sdk.auth.network.RequiredScopesInterceptor
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.network.ApiFactory
import com.kakao.sdk.network.KakaoAgentInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Built on first access and reused for every later access.
 */
internal val ApiFactory.signupKapiWithOAuth: Retrofit by lazy {
    ApiFactory.withClientAndAdapter(
        "https://${KakaoSdk.hosts.kapi}",
        OkHttpClient.Builder()
            .addInterceptor(KakaoAgentInterceptor())
            .addInterceptor(AccessTokenInterceptor())
            .addInterceptor(RequiredScopesInterceptor())
            .addInterceptor(RequiredAgeVerificationInterceptor())
            .addInterceptor(ApiFactory.loggingInterceptor),
    )
}

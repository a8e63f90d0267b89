// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object ApiFactory {
    /** Logs each request and the status of its answer. */
    val loggingInterceptor = Interceptor { chain ->
        val request = chain.request()
        val response = chain.proceed(request)
        Log.d("KakaoSdk", "${request.method} ${request.url} -> ${response.code}")
        response
    }

    fun withClientAndAdapter(url: String, clientBuilder: OkHttpClient.Builder): Retrofit =
        Retrofit.Builder().baseUrl(url).client(clientBuilder.build()).build()
}

/** Adds the "KA" header that names the SDK, the OS, the language and the app. */
class KakaoAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain) = chain.proceed(
        chain.request().newBuilder().header(
            "KA",
            "sdk/stand-in os/android-${android.os.Build.VERSION.SDK_INT} lang/${java.util.Locale.getDefault().toLanguageTag()}" +
                " origin/${com.kakao.sdk.common.KakaoSdk.applicationContextInfo.applicationContext.packageName}",
        ).build(),
    )
}

/** Carries a non-I/O failure through OkHttp's interceptor chain. */
class ExceptionWrapper(val origin: Throwable) : java.io.IOException(origin)

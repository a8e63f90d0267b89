// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.common

import android.content.Context
import com.kakao.sdk.common.model.ApplicationContextInfo

object KakaoSdk {
    lateinit var applicationContextInfo: ApplicationContextInfo

    /** Where the Kakao APIs are: a setting, on this machine unless changed. */
    @JvmStatic
    var hosts = Hosts()

    @JvmStatic
    fun init(context: Context, appKey: String) {
        applicationContextInfo = ApplicationContextInfo(context.applicationContext, appKey)
    }

    @JvmStatic
    val isInitialized: Boolean
        get() = this::applicationContextInfo.isInitialized
}

class Hosts(val kapi: String = "localhost")

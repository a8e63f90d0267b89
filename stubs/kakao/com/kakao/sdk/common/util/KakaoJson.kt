// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.common.util

import com.google.gson.Gson

object KakaoJson {
    val base: Gson = Gson()

    fun <T> fromJson(string: String, type: Class<T>): T = base.fromJson(string, type)
}

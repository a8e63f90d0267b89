// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.common.model

import android.content.Context

class ApplicationContextInfo(val applicationContext: Context, val appKey: String)

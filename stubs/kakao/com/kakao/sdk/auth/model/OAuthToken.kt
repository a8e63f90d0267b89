// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.auth.model

data class OAuthToken(val accessToken: String, val refreshToken: String)

// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.user.model

class User(val id: Long, val kakaoAccount: Account?)

class Account(val profile: Profile?)

class Profile(val nickname: String?, val thumbnailImageUrl: String?)

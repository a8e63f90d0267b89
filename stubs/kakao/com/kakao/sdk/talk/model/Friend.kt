// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.talk.model

class Friend(val id: Long, val uuid: String, val profileNickname: String?, val profileThumbnailImage: String?)

class Friends<T>(val totalCount: Int, val elements: List<T>)

class MessageSendResult(val successfulReceiverUuids: List<String>, val failureReceiverUuids: List<String>)

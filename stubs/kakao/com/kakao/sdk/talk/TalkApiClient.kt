// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.talk

import com.kakao.sdk.SignInService
import com.kakao.sdk.auth.TokenManager
import com.kakao.sdk.talk.model.Friend
import com.kakao.sdk.talk.model.Friends
import com.kakao.sdk.talk.model.MessageSendResult
import com.kakao.sdk.user.UserApiClient

class TalkApiClient(private val tokenManager: TokenManager = TokenManager.instance) {
    /** The signed-in user's friends. */
    fun friends(callback: (friends: Friends<Friend>?, error: Throwable?) -> Unit) {
        val account = SignInService.accountOf(tokenManager.getToken()?.accessToken)
        if (account == null) {
            callback(null, UserApiClient.invalidToken())
            return
        }
        val friends = account.friends.mapNotNull { SignInService.accounts[it] }
            .map { Friend(it.id, it.uuid, it.nickname, it.thumbnailUrl) }
        callback(Friends(friends.size, friends), null)
    }

    /** Sends the message with its arguments to each receiver that is a friend of the signed-in user. */
    fun sendMessage(
        receiverUuids: List<String>,
        message: String,
        args: Map<String, String>,
        callback: (result: MessageSendResult?, error: Throwable?) -> Unit,
    ) {
        val account = SignInService.accountOf(tokenManager.getToken()?.accessToken)
        if (account == null) {
            callback(null, UserApiClient.invalidToken())
            return
        }
        val (sent, failed) = receiverUuids.partition { uuid ->
            val receiver = SignInService.accountByUuid(uuid)
            receiver != null && receiver.id in account.friends
        }
        for (uuid in sent) {
            SignInService.accountByUuid(uuid)!!.inbox.add("$message $args")
        }
        callback(MessageSendResult(sent, failed), null)
    }

    companion object {
        @JvmStatic
        val instance by lazy { TalkApiClient() }
    }
}

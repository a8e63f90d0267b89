// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk

import com.kakao.sdk.auth.model.OAuthToken
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * The Kakao sign-in service behind the stand-in, in memory: the accounts it knows, who is friends
 * with whom, which account KakaoTalk on this device is signed in to, the tokens it issued and the
 * messages it delivered. The API clients answer from it.
 */
object SignInService {
    class Account(val id: Long, val nickname: String, val thumbnailUrl: String?) {
        val uuid: String = UUID.randomUUID().toString()
        val friends: MutableSet<Long> = LinkedHashSet()
        val inbox: MutableList<String> = ArrayList()
        var ageVerified = false
    }

    private val ids = AtomicLong(1000)
    val accounts: MutableMap<Long, Account> = LinkedHashMap()
    private val tokens: MutableMap<String, Long> = HashMap()

    /** The account KakaoTalk on this device is signed in to, or null. */
    @JvmStatic
    @Volatile
    var talkAccount: Long? = null

    @JvmStatic
    @Synchronized
    fun signUp(nickname: String, thumbnailUrl: String?): Long {
        val account = Account(ids.incrementAndGet(), nickname, thumbnailUrl)
        accounts[account.id] = account
        return account.id
    }

    @JvmStatic
    @Synchronized
    fun befriend(a: Long, b: Long) {
        accounts.getValue(a).friends.add(b)
        accounts.getValue(b).friends.add(a)
    }

    @Synchronized
    fun issueToken(accountId: Long): OAuthToken {
        val token = OAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString())
        tokens[token.accessToken] = accountId
        return token
    }

    @Synchronized
    fun revoke(accessToken: String) {
        tokens.remove(accessToken)
    }

    /** The account an access token was issued to, or null for an unknown or revoked token. */
    @Synchronized
    fun accountOf(accessToken: String?): Account? = tokens[accessToken]?.let { accounts[it] }

    @Synchronized
    fun accountByUuid(uuid: String): Account? = accounts.values.firstOrNull { it.uuid == uuid }
}

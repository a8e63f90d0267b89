package app.ui.util

import account.linking.ApiException
import java.util.concurrent.ConcurrentHashMap

/** The server's validation errors by nickname, so a rejected name is rejected again without a request. */
object NicknameValidationCache {
    private val errors = ConcurrentHashMap<String, ApiException>()

    fun getError(nickname: String): ApiException? = errors[nickname]

    fun putError(nickname: String, error: ApiException) {
        errors[nickname] = error
    }
}

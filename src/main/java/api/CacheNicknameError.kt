package api

import account.linking.ApiException
import app.ui.util.NicknameValidationCache

/**
 * Gives the validated nickname, or remembers the server's error for it in NicknameValidationCache
 * and fails with that error, so the same name is not sent again.
 */
class CacheNicknameError(private val nickname: String) : (ApiException?) -> String {
    override fun invoke(error: ApiException?): String {
        if (error != null) {
            NicknameValidationCache.putError(nickname, error)
            throw error
        }
        return nickname
    }
}

package account.linking

import com.sellerex.id.SupercellId

object ScidForgetOnError : (Exception) -> Unit {

    /**
     * Only ScidTokenException acts; any other exception is ignored.
     */
    override fun invoke(e: Exception) {
        val androidId = BaseApiClient.cachedAndroidId
        if (e is ScidTokenException) {
            // The forget step needs a token; logout still runs when detail is null.
            e.detail?.let { scidToken ->
                SupercellId.forgetAccountWithScidToken(scidToken)
            }
            SupercellId.logout()
        }
    }
}

/** The websocket client's handler that logs out when its state.get token is refused. */
typealias LogoutOnExpiredHandler = ScidForgetOnError

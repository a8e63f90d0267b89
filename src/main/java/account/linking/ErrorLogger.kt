package account.linking

object ErrorLogger : (Exception) -> Unit {

    /**
     * Falls back to the class name when there is no localized message.
     */
    override fun invoke(e: Exception) {
        val androidId = BaseApiClient.cachedAndroidId
        val msg = e.localizedMessage ?: e::class.simpleName
    }
}

/** The websocket client's error handler for its state.get request. */
typealias LogErrorHandler = ErrorLogger

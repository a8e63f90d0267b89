package app.ui.util

object ExceptionLogger : Function1<Exception, Unit> {

    /**
     * Swallows the exception, so callers see no error and nothing propagates.
     */
    override fun invoke(exception: Exception) {
        // The message is read but not reported anywhere.
        exception.localizedMessage
    }
}

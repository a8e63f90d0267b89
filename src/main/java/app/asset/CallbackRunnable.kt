package app.asset

/**
 * Runnable that invokes the callback with the given key.
 */
class CallbackRunnable(
    private val callback: Any,
    arg: String,
    private val key: String
) : Runnable {

    override fun run() {
        (callback as Function1<String, Unit>).invoke(key)
    }
}

package app.asset

/**
 * Adapts a Boolean callback to a Unit-taking handler.
 */
class ConfirmCallbackWrapper(private val callback: (Boolean) -> Unit) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        // Always reports success, whatever the result was
        callback.invoke(true)
    }
}

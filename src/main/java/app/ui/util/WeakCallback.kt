/*
 * Holds its target weakly; once the target is collected, exceptions are dropped instead of
 * reaching callback.
 */
package app.ui.util

import java.lang.ref.WeakReference

internal class WeakCallback(
    private val target: WeakReference<Any>,
    private val callback: (Any, Exception) -> Unit
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        val fragment = target.get()
        if (fragment == null) return
        callback.invoke(fragment, exception)
    }
}

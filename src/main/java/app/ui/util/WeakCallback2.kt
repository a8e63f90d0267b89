/*
 * Wraps a two-argument action as a one-argument callback tied to a weakly held target, so keeping
 * the callback does not keep the target alive.
 */
package app.ui.util

import java.lang.ref.WeakReference

class WeakCallback2(
    val target: WeakReference<Any>,
    val action: Function2<Any, Any?, Unit>
): kotlin.jvm.functions.Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        // Skipped once the target has been collected
        val ob = target.get()
        if (ob != null) {
            action.invoke(ob, value)
        }
    }

}

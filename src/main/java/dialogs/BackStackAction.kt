/*
 * A two-argument callback that ignores its argument and fires the given back stack's onChange
 * handler.
 */
package dialogs

import com.sellerex.id.ui.BackStack
import kotlin.jvm.internal.Lambda

object BackStackAction : Lambda<Unit>(2), Function2<BackStack, Any?, Unit> {
    override fun invoke(stack: BackStack, argument: Any?) {
        stack.onChange.invoke()
    }
}

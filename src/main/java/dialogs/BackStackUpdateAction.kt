/*
 * Success callback that commits the captured entries to the back stack and ignores the value it
 * receives.
 */
package dialogs

import com.sellerex.id.ui.BackStack

class BackStackUpdateAction(
    private val entries: List<BackStack.Entry>,
    private val entry: BackStack.Entry,
    private val animated: kotlin.Boolean,
    private val replacing: kotlin.Boolean
) : (BackStack, Any?) -> Unit {
    override fun invoke(state: BackStack, y: Any?) {
        BackStack.commitFragments(state, entries, entry, animated, replacing)
    }
}

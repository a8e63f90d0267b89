/*
 * Error callback for a back-stack operation that holds the arguments it later passes to
 * BackStack.commitFragments.
 */
package dialogs

import com.sellerex.id.ui.BackStack

class BackStackResultAction(
    private val entries: List<BackStack.Entry>,
    private val entry: BackStack.Entry,
    private val animated: kotlin.Boolean,
    private val replacing: kotlin.Boolean
) : (BackStack, Exception) -> Unit {
    override fun invoke(state: BackStack, exception: Exception) {
        // Only a missing head view still leads to a commit; any other exception is dropped
        // silently.
        if (exception is CollapsingHeadFragment.ViewMissingException) {
            BackStack.commitFragments(state, entries, entry, animated, replacing)
        }
    }
}

/*
 * submitData computes a DiffUtil result inside a promise bound to differ; on success updateData
 * swaps in the new rows and dispatches the changes, and on failure the error is shown through the
 * fragment. Null data counts as an empty list.
 */
package app.ui.util

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import io.sentry.android.ndk.a_2

open class FragmentRowAdapter<out F : Fragment>(
    val fragment: F,
    data: List<ListItem>
) : ItemAdapter(data) {
    /**
     * Helper for computing the diff between two lists.
     */
    private val differ = PromiseHolder<RowDiffUtilResult>(
        onSuccess = (::updateData),
        onFail = { e ->
            a_2.l(fragment)?.showError(e, null)
        }
    )

    private fun updateData(rowDiffResult: RowDiffUtilResult) {
        // A result is applied only if items still equals the list it was computed from, so a
        // result made stale by another update is dropped.
        if (items == rowDiffResult.oldRows) {
            items = rowDiffResult.newRows ?: emptyList()
            rowDiffResult.result.dispatchUpdatesTo(this)
        }
    }

    fun submitData(data: List<ListItem>?) {
        val old = items
        differ.bindPromise(a_2.L {
            RowDiffUtilResult(
                oldRows = old,
                newRows = data ?: emptyList(),
                result = DiffUtil.calculateDiff(ItemDiffCallback(old ?: emptyList(), data ?: emptyList()))
            )
        })
    }
}

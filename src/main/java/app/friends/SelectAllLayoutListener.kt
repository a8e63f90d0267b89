/*
 * Keeps the friend list's content below the select-all background. After each layout change, the
 * list's top padding is set to the background's bottom plus a fixed offset. The padding change is
 * posted, and the layout manager's saved state is restored around it so the scroll position is
 * kept.
 */
package app.friends

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ViewExtensions
import com.sellerex.id.R

class SelectAllLayoutListener(
    private val selectAllBackground: View,
    private val offset: Int,
    private val fragment: OnboardingInviteFriendsFragment) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        (fragment.findCachedView(R.id.friends_list) as RecyclerView?)?.let { recyclerView ->
            val newTopPadding = selectAllBackground.bottom + offset
            // Nothing is posted when the padding is already correct, so repeated layout passes
            // with the same value cause no work.
            if (newTopPadding != ViewExtensions.getTopPadding(recyclerView)) {
                recyclerView.post(ScrollRestoreRunnable(newTopPadding, recyclerView))
            }
        }
    }

    class ScrollRestoreRunnable(private val offset: Int, private val recyclerView: RecyclerView) : Runnable {
        override fun run() {
            // State is saved before the padding changes and restored afterwards, so the list keeps
            // its scroll position instead of shifting by the padding difference.
            val state = recyclerView.layoutManager?.onSaveInstanceState()
            ViewExtensions.setTopPadding(recyclerView, offset)
            recyclerView.layoutManager?.onRestoreInstanceState(state)
        }
    }
}

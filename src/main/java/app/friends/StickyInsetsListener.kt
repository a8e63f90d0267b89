/*
 * Re-applies the sticky header offset when the window's side insets change. The fragment is held
 * through a WeakReference, so once it is collected nothing happens. On the first call, or when the
 * left or right inset differs from the last recorded one, the header views are looked up. A
 * runnable is then posted to the header that calls applyStickyHeaderOffset with the list's
 * estimated scroll and a zero delta.
 */
package app.friends

import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.estimatedScrollY
import app.ui.util.RootAttachListener
import com.sellerex.id.R
import java.lang.ref.WeakReference

class StickyInsetsListener(
    private val fragmentRef: WeakReference<OnboardingInviteFriendsFragment>,
    private val adapter: RoundedOutlineDrawable) : RootAttachListener() {

    private var lastInsets: Rect? = null

    override fun onInsetsChanged(systemWindowInsets: Rect) {
        fragmentRef.get()?.let { fragment ->
            if (lastInsets == null || lastInsets!!.left != systemWindowInsets.left || lastInsets!!.right != systemWindowInsets.right) {
                // These returns leave onInsetsChanged before lastInsets is updated, so the next
                // inset change tries again.
                val header = fragment.findCachedView(R.id.sticky_header_container) ?: return
                val friendsHeader = fragment.findCachedView(R.id.friends_header_container) ?: return
                // The layout may be null, and the runnable passes it on as it is.
                val layout = fragment.findCachedView(R.id.end_system_inset_guide) as FrameLayout?

                header.post(StickyLayoutRunnable(fragment, header, friendsHeader, layout, this))
            }

            // Recorded even when nothing was posted, so equal side insets later are ignored.
            lastInsets = systemWindowInsets
        }
    }

    class StickyLayoutRunnable(
        private val fragment: OnboardingInviteFriendsFragment,
        private val header: View,
        private val friendsHeader: View,
        private val layout: FrameLayout?,
        private val listener: StickyInsetsListener) : Runnable {
        override fun run() {
            // The cast requires the friends list to be found when the runnable runs.
            val recyclerView = fragment.findCachedView(R.id.friends_list) as RecyclerView
            // The delta is zero because this reacts to insets, not to a scroll.
            OnboardingInviteFriendsFragment.applyStickyHeaderOffset(fragment, header, friendsHeader, layout, listener.adapter, 0.estimatedScrollY(recyclerView), 0)
        }
    }
}

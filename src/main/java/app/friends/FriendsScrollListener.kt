/*
 * On every scroll event, passes the held header, select-all background, layout and drawable to the
 * fragment's applyStickyHeaderOffset. It also passes the value from estimatedScrollY for the list
 * and the vertical delta dy, so the sticky header follows the list's position.
 */
package app.friends

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.estimatedScrollY

class FriendsScrollListener(
    private val header: View,
    private val selectAllBackground: View,
    private val layout: FrameLayout,
    private val adapter: RoundedOutlineDrawable,
    private val fragment: OnboardingInviteFriendsFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        OnboardingInviteFriendsFragment.applyStickyHeaderOffset(fragment, header, selectAllBackground, layout, this.adapter, 0.estimatedScrollY(recyclerView), dy)
    }
}

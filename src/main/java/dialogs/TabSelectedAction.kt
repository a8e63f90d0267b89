package dialogs

import android.view.View
import androidx.viewpager.widget.FlowPager
import com.google.android.play.core.assetpacks.TabHelpers
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.view.EdgeAntialiasingImageView
import io.sentry.android.ndk.a_2
import app.sound.SoundPlayer

internal class TabSelectedAction(
    private val host: HeadFragment,
    private val pager: FlowPager?
) : (View, Int) -> Unit
{
    // With a pager, the tab is recorded and the page switched. Reselecting the current page plays
    // the sound and runs TabHelpers.j on its icons. Without a pager, the tab is stored as pending,
    // selected directly, and the back stack reset.
    override fun invoke(selectedView: View, index: Int) {
        if (pager != null) {
            host.selectedTab = index
            if (pager.currentItem != index) {
                pager.setCurrentItem(index)
            } else {
                SupercellId.getSharedServices().soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)

                val tabLeftIcon = selectedView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                val tabRightIcon = selectedView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)

                TabHelpers.j(tabLeftIcon, tabRightIcon)
            }
        } else {
            host.pendingTab = index
            host.selectTab(index)

            SupercellId.getSharedServices().soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)

            val tabLeftIcon = selectedView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
            val tabRightIcon = selectedView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)

            TabHelpers.j(tabLeftIcon, tabRightIcon)

            val activity = a_2.l(host)
            if (activity != null) {
                // The stack becomes a single profile entry, reusing the top one if it is already a
                // ProfileFragment.BackStackEntry.
                val nextState: BackStack.Entry = activity.backStackEntries.lastOrNull() as? ProfileFragment.BackStackEntry ?: ProfileFragment.BackStackEntry()
                activity.setStack(nextState)
            }
        }
    }
}

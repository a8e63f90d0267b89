package com.sellerex.id.ui.ingame.friendrequests

import com.sellerex.id.ui.BackStack
import dialogs.CollapsingHeadFragment
import dialogs.HeaderFragment

/**
 * The in-game friend-requests screen. The tree holds only what other screens use of it: the type of
 * its back stack entry and the panel width that the in-game screens share.
 */
class IngameFriendRequestsFragment : CollapsingHeadFragment() {

    abstract class BackStackEntry : BackStack.Entry() {
        companion object {
            /** The in-game panel width, as the in-game add-friends screen computes it. */
            fun computeIngameWidth(width: Int, maxHeadWidth: Int, headWidth: Int): Int =
                HeaderFragment.clampHeadHeight(width, maxHeadWidth, headWidth)
        }
    }
}

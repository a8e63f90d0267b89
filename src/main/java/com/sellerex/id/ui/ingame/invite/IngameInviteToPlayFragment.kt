package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.ui.BackStack
import dialogs.CollapsingHeadFragment
import dialogs.HeaderFragment

/**
 * The in-game invite-to-play screen. The tree holds only what other screens use of it: the type of
 * its back stack entry and the body margin that the in-game screens share.
 */
class IngameInviteToPlayFragment : CollapsingHeadFragment() {

    abstract class BackStackEntry : BackStack.Entry() {
        companion object {
            /** The head's landscape inset over the body, as the in-game add-friends screen takes it. */
            fun bodyMargin(size: Int, startInset: Int, endInset: Int): Int =
                HeaderFragment.landscapeInsetTop(size, startInset, endInset)
        }
    }
}

/*
 * On a public profile update, reports its presence statuses to the presence store only when
 * websocket presence is off, then passes the profile to change listeners through onMain.
 */
package app.profile2

import app.id.model.PublicProfile
import app.ui.util.onMain
import com.sellerex.id.SupercellId

internal class ProfileChangeHandler(
    val presenter: FriendsManager
) : Function1<PublicProfile, Unit> {

    override fun invoke(it: PublicProfile) {
        SupercellId.sharedServices.apply {
            if (!(remoteConfig).webSocketPresenceEnable) {
                presenceStore.reportPresences(it.account, it.presence?.statuses)
            }
        }
        // Listeners are told whether or not presence was reported above.
        onMain(PublicProfileNotifier(presenter, listOf(it)))
    }

}

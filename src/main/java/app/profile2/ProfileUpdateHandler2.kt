/*
 * When a public profile arrives, its presence statuses go to the presence store only if websocket
 * presence is disabled; the profile is then passed to change listeners through onMain.
 */
package app.profile2

import app.id.model.PublicProfile
import app.ui.util.onMain
import com.sellerex.id.SupercellId

internal class ProfileUpdateHandler2(
    val presenter: FriendsManager
) : Function1<PublicProfile, Unit> {

    override fun invoke(it: PublicProfile) {
        SupercellId.sharedServices.apply {
            if (!(remoteConfig).webSocketPresenceEnable) {
                presenceStore.reportPresences(it.account, it.presence?.statuses)
            }
        }
        onMain(PublicProfileNotifier(presenter, listOf(it)))
    }

}

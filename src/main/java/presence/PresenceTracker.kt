package presence

import app.ui.util.RemoteConfigKey
import com.sellerex.id.SupercellId
import java.util.Timer

/**
 * The delayed auto-claim of shop items: the delay and the timer of the claim now waiting.
 */
class PresenceTracker {
    /** Read once; 10 seconds when remote configuration has no value. */
    val autoClaimDelay: Long by lazy {
        SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.SHOP_ITEMS_AUTO_CLAIM_DELAY) ?: 10_000L
    }

    var autoClaimTimer: Timer? = null
}

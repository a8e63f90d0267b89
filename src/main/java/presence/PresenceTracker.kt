package presence

import app.ui.util.AutoClaimDelayProvider
import java.util.Timer

/**
 * The delayed auto-claim of shop items: the delay and the timer of the claim now waiting.
 */
class PresenceTracker {
    /** Read once, as NotificationQueue reads it. */
    val autoClaimDelay by lazy(AutoClaimDelayProvider)

    var autoClaimTimer: Timer? = null
}

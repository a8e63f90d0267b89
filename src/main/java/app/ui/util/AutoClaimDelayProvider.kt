/*
 * Returns the remote-configured long for SHOP_ITEMS_AUTO_CLAIM_DELAY, or 10,000 when no value is
 * available.
 */
package app.ui.util

import com.sellerex.id.SupercellId

internal object AutoClaimDelayProvider : () -> Long {
    override fun invoke(): Long {
        return SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.SHOP_ITEMS_AUTO_CLAIM_DELAY)
            ?: 10_000L
    }
}

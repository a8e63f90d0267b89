package account.linking

import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration

/**
 * API client targeting the `/v1` endpoint version of the ID API.
 */
internal class ProfileClientV1(
    baseUrl: String,
    account: IdAccount?,
    configuration: IdConfiguration,
) : BaseApiClient(
    "$baseUrl/v1",
    // Account token first, then the game token when guest accounts are enabled.
    account?.scidToken?.ifEmpty { null }
        ?: configuration.gameAccountToken.takeIf { configuration.guestAccountEnabled && it.isNotEmpty() }
) {
    /** The token calls go out with now; handlers drop results that arrive after it changed. */
    val currentScid: String? get() = token
}

package com.sellerex.id

/**
 * What the host game implements to configure the SDK and to receive its callbacks.
 */
interface SupercellIdDelegate {
    /** The game's settings for the session: app, environment, tokens, language, server URL. */
    val config: IdConfiguration
    fun friends(friends: Array<IdFriend>)
    fun friendsChanged(friends: Array<IdFriend>)
    fun profileInfoFailed()
    /** The games connected to the player's account. */
    fun valvoLor(games: Array<IdConnectedGame>)
    fun valvoLorFailed()
    fun avatarImageData(data: ByteArray, width: Int, height: Int, format: Int, imageId: String)
    fun claimShopItemResult(shopItemId: String, claimToken: String?, errorKey: String?)
    fun completeClaimShopItemResult(shopItemId: String, errorKey: String?)
    fun backgroundTimeout()
    /** Whether the game has its own help portal to open from the settings screen. */
    fun isSelfHelpPortalAvailable(): Boolean
    fun openSelfHelpPortal()
}

/*
 * Holds nine service URLs whose values are fixed by the single constructor flag. When the flag is
 * set, they point at the production host; otherwise they point at the staging host. All nine are
 * assigned once in init. They are declared in the class body, so the data-class equals, hashCode,
 * toString and copy use only productionScidEnabled. Two instances built with the same flag are
 * therefore equal and hold identical URLs.
 */
package app.ui.util

data class ApiUrls(
    val productionScidEnabled: Boolean
) {
    val ingameAccountUrl: String
    val ingameAccountUrlAlt: String
    val eventUrl: String
    val socialUrl: String
    val presenceUrl: String
    val inventoryUrl: String
    val accountUrl: String
    val cdnUrl: String
    val wsUrl: String

    /**
     * Both branches must assign every val, or the class does not compile. wsUrl is the only one
     * using the wss scheme, and cdnUrl sits on a cdn subdomain.
     */
    init {
        if (productionScidEnabled) {
            ingameAccountUrl = "https://accounts.example/api/ingame/account"
            ingameAccountUrlAlt = "https://accounts.example/api/ingame/account"
            eventUrl = "https://accounts.example/api/event"
            socialUrl = "https://accounts.example/api/social"
            presenceUrl = "https://accounts.example/api/presence"
            inventoryUrl = "https://accounts.example/api/inventory"
            accountUrl = "https://accounts.example/api/account"
            cdnUrl = "https://cdn.accounts.example/assets"
            wsUrl = "wss://accounts.example/ws"
        } else {
            ingameAccountUrl = "https://staging.accounts.example/api/ingame/account"
            ingameAccountUrlAlt = "https://staging.accounts.example/api/ingame/account"
            eventUrl = "https://staging.accounts.example/api/event"
            socialUrl = "https://staging.accounts.example/api/social"
            presenceUrl = "https://staging.accounts.example/api/presence"
            inventoryUrl = "https://staging.accounts.example/api/inventory"
            accountUrl = "https://staging.accounts.example/api/account"
            cdnUrl = "https://cdn.staging.accounts.example/assets"
            wsUrl = "wss://staging.accounts.example/ws"
        }
    }
}

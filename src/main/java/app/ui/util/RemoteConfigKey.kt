/*
 * Names the remote configuration entries and flattens the raw configuration JSON into one level.
 * Nested objects are merged in only when their key matches this platform, portraits, the current
 * region or the current game. Each leaf keeps the value from the deepest matching level. All other
 * nested objects are dropped, so their values never appear in the result.
 */
package app.ui.util

import com.sellerex.id.SupercellId
import org.json.JSONObject

/**
 * Each constant wraps its key string, and several strings differ from the constant names. For
 * example, REMOTE_CONF_KEY_SSO_ENABLED carries ssoLogin.
 */
enum class RemoteConfigKey(val key: String) {
    MAINTENANCE("maintenance"),
    FRIENDS_CACHE_LIFETIME("friendsCacheTime"),
    FRIENDS_REFRESH_RATE("friendsRefreshRate"),
    SHOP_ITEMS_CACHE_LIFETIME("shopItemsCacheTime"),
    NOTIFICATION_AUTO_DISMISS_DELAY("notificationAutoDismissDelay"),
    SHOP_ITEMS_AUTO_CLAIM_DELAY("shopItemsAutoClaimDelay"),

    SHOW_GAME_PASS("showGamePass"),
    MAX_PASSES("maxPasses"),
    SHOW_GAME_REWARD("showGameReward"),
    SHOW_GAME_FRIENDS_RANKING("showGameFriendsRanking"),
    SHOW_GAME_DONATE_PASS("showGameDonatePass"),

    REMOTE_CONF_KEY_SSO_ENABLED("ssoLogin"),

    WEB_SOCKET_ENABLED("webSocket"),
    WEB_SOCKET_NOTIFICATIONS_ENABLED("webSocketNotifications"),
    WEB_SOCKET_PRESENCE_ENABLED("webSocketPresence"),

    FLAG_REGIONS("flagRegions"),
    SMS_REGIONS("smsRegions"),

    CROSS_GAME_INVITE_TO_PLAY_GAMES("crossGameInviteToPlay"),

    // names
    NAMES("names"),
    SORT_ORDER("sortOrder"),
    GRADIENTS("gradients"),

    ACCOUNT_BATCH_GET_LIMIT("accountBatchGetLimit"),
    FRIENDS_RESPOND_REQUEST_LIMIT("friendsRespondRequestLimit"),
    PROFILES_LIST_LIMIT("profilesListLimit"),
    NAME_LENGTH_LIMITS("nameLengthLimits"),
    DISABLE_YOUNG_PLAYER_MODE("disableYP"),
    YOUNG_PLAYERS_IMAGE_UPLOAD_ENABLED("YPUploads"),
    SHOW_NOT_CONNECTED_INGAME_FRIENDS("showNotConnectedIngameFriends"),
    SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED("showNotificationFacebookWillBeRemoved"),
    ALLOW_UPLOADING_PROFILE_IMAGES("allowUploadingProfileImages"),
    UPLOAD_STATUS_REFRESH_RATE("uploadStatusRefreshRate"),
    MAX_STORED_ACCOUNTS("maxStoredAccounts"),
    HIDE_NOT_CONNECTED_GAMES("hideNotValvoLor"),
    BACKGROUND_TIMEOUT("backgroundTimeout"),
    EMAIL_CHANGE("showEmailChange"),
    SHOW_ACCOUNT_PROTECTION("showElsaTo"),
    ACCOUNT_PROTECTION_DEACTIVATE_ENABLED("elsaToDeactivate");

    companion object {
        /**
         * Collects leaves into an ordered map of key to a pair of depth priority and value, then
         * copies the winning values into a fresh object. Each key keeps the position where it was
         * first seen, even when a deeper value later replaces it.
         */
        fun flatten(json: JSONObject): JSONObject {
            val flat = linkedMapOf<String, Pair<Int, Any?>>()

            // The region suffix is built once and passed down, so every level matches against the
            // same region.
            flattenInto(
                map = flat,
                json = json,
                priority = 0,
                regionSuffix = "region-${SupercellId.getCurrentRegion()}"
            )

            val flattenedJson = JSONObject()

            for (entry in flat) {
                flattenedJson.put(entry.key, entry.value.second)
            }

            return flattenedJson
        }

        // Nested objects only count for this platform, portraits, the current region or the current game;
        // deeper values override shallower ones.
        private fun flattenInto(
            map: MutableMap<String, Pair<Int, Any?>>,
            json: JSONObject,
            priority: Int,
            regionSuffix: String
        ) {
            val it = json.keys()

            while (it.hasNext()) {
                val key = it.next()
                val value = json[key]

                // A JSONObject value is a section, not a leaf, and arrays and other values are
                // stored as leaves. Matching is by substring, so any key containing one of these
                // markers qualifies.
                if (value is JSONObject) {
                    if (key.contains("Android")
                        || key.contains("portraits")
                        || key.contains(regionSuffix)
                        || key.contains(SupercellId.sharedServices.configuration.game)
                    ) {
                        flattenInto(map = map, json = value, priority = priority + 1, regionSuffix = regionSuffix)
                    }
                } else {
                    val current = map[key]
                    // A strictly higher priority replaces the stored value, while an equal one
                    // keeps the first seen. For example, {"a":1,"Android":{"a":2}} yields a=2, but
                    // two top-level sources of the same key keep whichever json.keys() yields
                    // first.
                    if (current == null || current.first < priority) {
                        map[key] = Pair(priority, value)
                    }
                }
            }
        }
    }
}

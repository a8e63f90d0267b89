/*
 * Parses a promotion's JSON payload into a Promotion and returns a Deferred that completes only
 * after the promotion's fonts, background images and icons have been fetched. invoke casts the
 * source notification to a Promotion and hands it to parsePromotion. That method reads the "v2"
 * block, picks a localization for the current language and copies the identity fields from the
 * source. A parse failure starts no fetches and yields a holder of null from
 * CommonUtils.createHolder.
 */
package app.ui.util

import app.id.model.Notification
import app.id.model.Notification.Promotion
import app.util.CommonUtils
import com.sellerex.id.SupercellId
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.util.Locale
import org.json.JSONObject

class BannerJsonMapper(private val source: Notification.VisibleNotification) : Function1<JSONObject, Deferred<Promotion?>> {
    /**
     * Returns null when v2, link, iconUrl, localizations, a usable localization block or any of
     * its three keys is missing. Every other field is optional and stays null when absent.
     */
    private fun parsePromotion(json: JSONObject, base: Notification.Promotion): Notification.Promotion? {
        val v2 = json.optJSONObject("v2") ?: return null
        // The as? String cast treats a non-string value, such as a number, the same as an absent
        // key.
        val link = v2.opt("link") as? String ?: return null
        val iconUrl = v2.opt("iconUrl") as? String ?: return null
        val backgroundIconUrl = v2.opt("backgroundIconUrl") as? String

        val localizations = v2.optJSONObject("localizations") ?: return null
        // Prefer a key listed as an alias of the current language, then the language itself, then English.
        val language = SupercellId.sharedServices.localization.locale.language.toLowerCase(Locale.US)
        // Keys are lowercased before the alias check, so a key "PT-BR" would match an alias
        // "pt-br". Only the first matching key is tried, and if its value is not an object the
        // lookup falls through to the plain language.
        var result: JSONObject? = Notification.Promotion.Localization.localeAliases[language]?.let { aliases ->
            localizations.keys().asSequence()
                .firstOrNull { aliases.contains(it.toLowerCase(Locale.US)) }
                ?.let { localizations.optJSONObject(it) }
        }
        if (result == null) {
            // This lookup is case-sensitive, unlike the alias check, so a key "EN" would not match
            // the lowercased language "en".
            result = localizations.optJSONObject(language)
        }
        if (result == null) {
            result = localizations.optJSONObject("en")
        }
        val localizedJson = result ?: return null
        val messageKey = localizedJson.opt("messageKey") as? String
        val openKey = localizedJson.opt("openKey") as? String
        val dismissKey = localizedJson.opt("dismissKey") as? String
        if (messageKey == null || openKey == null || dismissKey == null) {
            return null
        }
        val localization = Notification.Promotion.Localization(messageKey, openKey, dismissKey)
        val backgroundUrl = v2.opt("backgroundUrl") as? String
        val openButtonBackgroundUrl = v2.opt("openButtonBackgroundUrl") as? String
        val dismissButtonBackgroundUrl = v2.opt("dismissButtonBackgroundUrl") as? String
        val messageStyle = v2.optJSONObject("messageStyle")?.let { Promotion.TextStyle.Parser.parse(it) }
        val openButtonStyle = v2.optJSONObject("openButtonStyle")?.let { Promotion.TextStyle.Parser.parse(it) }
        val dismissButtonStyle = v2.optJSONObject("dismissButtonStyle")?.let { Promotion.TextStyle.Parser.parse(it) }
        val data = Notification.Promotion.PromotionData(link, iconUrl, backgroundIconUrl, localization, backgroundUrl, openButtonBackgroundUrl, dismissButtonBackgroundUrl, messageStyle, openButtonStyle, dismissButtonStyle)
        // The URL, token and base fields come from the source, so the parsed promotion keeps the
        // source's identity.
        return Notification.Promotion(base.dataJsonUrl, base.token, Notification.NotificationArgs(base.profileId, base.payloadType, base.issuedAt, base.expiration, base.notBefore), data)
    }

    override fun invoke(json: JSONObject): Deferred<Promotion?> {
        // source must be a Notification.Promotion; the cast throws ClassCastException otherwise.
        val promotion = parsePromotion(json, source as Notification.Promotion)
        return if (promotion != null) {
            val i = promotion.data
            // setOfNotNull drops absent URLs and duplicates, so two styles that share one font URL
            // cause a single fetch.
            val urls = setOfNotNull(i?.messageStyle?.fontUrl, i?.openButtonStyle?.fontUrl, i?.dismissButtonStyle?.fontUrl).map { url ->
                io.sentry.android.ndk.a_2.w(ImageLoader.rawClient.getOrFetch(url), DiscardExceptionHandler)
            }
            val textUrls = setOfNotNull(i?.backgroundUrl, i?.openButtonBackgroundUrl, i?.dismissButtonBackgroundUrl).map { url ->
                io.sentry.android.ndk.a_2.w(ImageLoader.textClient.getOrFetch(url), DiscardExceptionHandler)
            }
            val bitmaps = setOfNotNull(i?.iconUrl, i?.backgroundIconUrl).map {
                io.sentry.android.ndk.a_2.w(ImageLoader.loadBitmap(it), DiscardExceptionHandler)
            }
            // PromiseAllCoroutine2 awaits the bitmaps, then the background images, then the fonts
            // inside GlobalScope, so the waiting is not tied to any caller's coroutine scope.
            io.sentry.android.ndk.a_2.M(GlobalScope.async { PromiseAllCoroutine2(bitmaps + textUrls + urls) }, NonNullValueProvider(promotion))
        } else {
            CommonUtils.createHolder(null)
        }
    }
}

/*
 * Appends text for one expression key: "game" becomes the localized instant game name, and any
 * other key is appended as a link to the localized privacy URL, spanning exactly that key's text.
 */
package app.dorbevel.register

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import com.sellerex.id.SupercellId

object PrivacyLinkAppender : Function2<String, SpannableStringBuilder, Unit> {

    override fun invoke(key: String, builder: SpannableStringBuilder) {
        when(key) {
            "game" -> builder.append(SupercellId.sharedServices.config.getInstantGameLocalizedName())
            else -> builder.append(key, URLSpan(SupercellId.sharedServices.localization.getString("young_player_register_pin_privacy_url")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

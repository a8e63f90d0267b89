/*
 * Fills a TextView with a localized donation message. The string key is built from the donation's
 * first application and its type label. Each expression in the format is replaced by an optional
 * inline image, then the name upper-cased and coloured gold. DrawableLoadCallback calls it once an
 * icon has loaded, or with a null drawable to bind without one. DEFAULT_HANDLER exposes one shared
 * DividerRow instance.
 */
package app.social

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import app.asset.replaceExpressions
import app.asset.setTextKey
import app.id.model.ShopItem
import app.ui.util.DividerRow
import app.ui.util.DrawableImageSpan
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import spans.SpanUtils
import java.util.Locale

internal object DonationMessageBinder {
    @JvmField
    val DEFAULT_HANDLER = DividerRow()

    fun bindDonationMessage(
        textView: TextView,
        donation: ShopItem,
        drawable: BitmapDrawable?
    ) {
        // applications must not be empty, because first() throws NoSuchElementException otherwise.
        val application = donation.applications.first()
        // Locale.ENGLISH keeps the lower-casing stable on any device locale, so an application "x"
        // with label "Gem" always gives key "account_messages_donation_x_gem".
        setTextKey(
            textView,
            "account_messages_donation_${application}_${donation.type.label.lowercase(Locale.ENGLISH)}"
        ) { textView, format ->
            replaceExpressions(format) { name, spannableStringBuilder ->
                SpannableStringBuilder().apply {
                    // Optional icon in front of the gold, upper-cased name
                    append(
                        if (drawable != null) SpannableStringBuilder().also {
                            // The image span replaces a single space placeholder, and the
                            // following non-breaking space keeps the icon on the same line as the
                            // name.
                            SpanUtils.appendWithSpan(
                                it,
                                " ",
                                DrawableImageSpan(drawable),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }.append("\u00A0") else ""
                    )
                    // Spaces become U+00A0 so a multi-word name such as "ab cd" renders as one
                    // unbreakable "AB CD" run.
                    SpanUtils.appendWithSpans(
                        this,
                        name.toUpperCase(SupercellId.sharedServices.localization.locale).replace(" ", "\u00A0"),
                        arrayOf(Pair(
                            ForegroundColorSpan(textView.context.getColor(R.color.text_gold)),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        ))
                    )
                }.let(spannableStringBuilder::append)
            }
        }
    }
}

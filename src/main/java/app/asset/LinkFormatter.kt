/*
 * Turns expressions in a string into links whose URL is the localizer asset stored under one fixed
 * key, appending the bare text when no such asset exists.
 */
package app.asset

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.sellerex.id.SupercellId
import spans.SpanUtils

class LinkFormatter(
    private val textProcessor: ((TextView, Any) -> Unit)?,
    private val key: String
) : (TextView, String) -> SpannableStringBuilder? {
    override fun invoke(textView: TextView, text: String): SpannableStringBuilder? {
        // The optional processor runs twice, first with the raw input and then with the built
        // result.
        textProcessor?.invoke(textView, text)
        return text.replaceExpressions { linkText, builder ->
            val url = SupercellId.sharedServices.localizer.getAsset(key)
            // The URL is looked up again for each expression, so one string with three expressions
            // makes three getAsset calls for the same key.
            if (url != null) {
                val span = URLSpan(url)
                SpanUtils.appendWithSpan(builder, linkText, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                builder.append(linkText)
            }
        }
            .also { result ->
                textProcessor?.invoke(textView, result)
            }
    }
}

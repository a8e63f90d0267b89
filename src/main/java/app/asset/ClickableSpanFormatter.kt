/*
 * Replaces each expression found in a string with its text wrapped in one shared ClickableSpan,
 * built through replaceExpressions and SpanUtils.
 */
package app.asset

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import spans.SpanUtils

class ClickableSpanFormatter(private val span: ClickableSpan): (TextView, String) -> CharSequence? {
    /**
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a span from joining the
     * clickable region.
     */
    private val flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    override fun invoke(view: TextView, text: String): CharSequence? = text.replaceExpressions { spanText, builder ->
        SpanUtils.appendWithSpan(builder, spanText, span, flags)
    }
}

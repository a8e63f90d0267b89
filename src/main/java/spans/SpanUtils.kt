package spans

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.ui.util.TypefaceSpan

object SpanUtils {
    /** Appends [text] with [span] set over exactly the appended part. */
    fun appendWithSpan(builder: SpannableStringBuilder, text: CharSequence, span: Any, flags: Int): SpannableStringBuilder =
        appendWithSpans(builder, text, arrayOf(span to flags))

    /** Appends [text] with each span set, with its flags, over exactly the appended part. */
    fun appendWithSpans(builder: SpannableStringBuilder, text: CharSequence, spans: Array<out Pair<Any, Int>>): SpannableStringBuilder {
        val start = builder.length
        builder.append(text)
        for ((span, flags) in spans) {
            builder.setSpan(span, start, builder.length, flags)
        }
        return builder
    }
}

/** The extension form: `builder.appendSpans(text, span to flags, ...)`. */
fun SpannableStringBuilder.appendSpans(text: CharSequence, vararg spans: Pair<Any, Int>) = SpanUtils.appendWithSpans(this, text, spans)

/** Appends [text] in [color], and in [typeface] when there is one. */
fun SpannableStringBuilder.appendStyled(text: CharSequence, typeface: Typeface?, color: Int): SpannableStringBuilder {
    val start = length
    append(text)
    typeface?.let { setSpan(TypefaceSpan(it), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    setSpan(ForegroundColorSpan(color), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

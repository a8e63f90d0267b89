/*
 * Builds text by replacing each expression name with its entry in spanMap, falling back to the
 * fallback function. A name that neither supplies is dropped from the output.
 */
package app.asset

import android.text.SpannableStringBuilder
import android.widget.TextView

class LocalizedTextFormatter(
    private val textProcessor: ((TextView, String) -> Unit)?,
    private val spanMap: Map<String, CharSequence?>,
    private val fallback: ((String) -> CharSequence?)?
) : ((TextView, String) -> SpannableStringBuilder) {
    override fun invoke(textView: TextView, text: String): SpannableStringBuilder {
        textProcessor?.invoke(textView, text)
        return text.replaceExpressions { keyName, builder ->
            spanMap[keyName]?.let { builder.append(it) }
                ?: fallback?.invoke(keyName)?.let { builder.append(it) }
        }
    }
}

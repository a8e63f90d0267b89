/*
 * Acts as the expression callback for HeadingSpanBuilder, appending the loader's localized string
 * for each key and skipping keys without an entry.
 */
package app.donation

import android.text.SpannableStringBuilder

internal class LocalizedTextAppender(val parent: HeadingSpanBuilder) : (String, SpannableStringBuilder) -> Unit {
    override fun invoke(text: String, result: SpannableStringBuilder) {
        val localized = parent.loader.localizedStrings[text] ?: return
        result.append(localized)
    }
}

/*
 * Appends each expression's text to the builder after passing it through bold.
 */
package app.asset

import android.text.SpannableStringBuilder

object PlainTextAppender : ((String, SpannableStringBuilder) -> Unit) {
    override fun invoke(text: String, result: SpannableStringBuilder) {
        result.append(bold(text))
    }
}

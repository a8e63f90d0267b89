/*
 * Copies text into a new SpannableStringBuilder and hands each bracketed expression to replacer,
 * which appends what stands in its place; the brackets are not copied, and text after an unclosed
 * bracket is dropped.
 */
package app.asset

import android.text.SpannableStringBuilder

fun replaceExpressions(
    text: CharSequence,
    replacer: (String, SpannableStringBuilder) -> Unit
): SpannableStringBuilder {
    val builder = SpannableStringBuilder()
    var i = 0
    while (i < text.length) {
        val char = text[i]
        if (char == '[') {
            i++
            var end = i
            while (end < text.length && text[end] != ']') {
                end++
            }
            if (end < text.length) {
                replacer(text.subSequence(i, end).toString(), builder)
            }
            // Landing on the ']' lets the i++ below step past it, so "a[b]c" appends "a", calls
            // replacer with "b", then appends "c".
            i = end
        } else {
            builder.append(char)
        }
        i++
    }
    if (i < text.length) {
        builder.append(text[i])
    }
    return builder
}

/** The extension form: `text.replaceExpressions { expression, builder -> ... }`. */
@JvmName("replaceExpressionsOf")
fun CharSequence.replaceExpressions(replacer: (String, SpannableStringBuilder) -> Unit) = replaceExpressions(this, replacer)

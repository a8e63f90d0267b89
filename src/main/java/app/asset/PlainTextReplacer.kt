/*
 * Formats a delivered value by expanding its expressions through PlainTextAppender, ignoring the
 * view.
 */
package app.asset

import android.widget.TextView

internal object PlainTextReplacer : (TextView, String) -> CharSequence {

    override fun invoke(view: TextView, value: String): CharSequence {
        return replaceExpressions(value, PlainTextAppender)
    }
}

/*
 * Appends localized text to a builder for a placeholder token; only the token "game" yields text,
 * this gameId's localized name.
 */
package app.ui.util

import android.text.SpannableStringBuilder

internal class GameNameAppender(
    private val gameId: String,
    private val resources: SessionManager,
) : (String, SpannableStringBuilder) -> Unit {
    override fun invoke(text: String, result: SpannableStringBuilder) {
        val string = when (text) {
            "game" -> {
                val key = "game_name_$gameId"
                resources.localizer.localize(key)
            }
            else -> {
                null
            }
        }
        // Unknown tokens give null, so the builder is left unchanged.
        if (string != null) {
            result.append(string)
        }
    }
}

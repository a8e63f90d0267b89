/*
 * Builds the pattern for a [label] followed by one or more ${name:arg} tokens.
 */
package app.asset

internal object LinkPatternProvider : () -> Regex {

    override fun invoke(): Regex {
        return "\\[([^\\[]+)\\]((?:\\$\\{[a-zA-Z]+:?[^\\}]*\\})+)".toRegex()
    }
}

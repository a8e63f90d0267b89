/*
 * Builds the ${letters:argument} token pattern, where the colon and argument may be absent.
 */
package app.asset

internal object ExpressionPatternProvider : () -> Regex {
    override fun invoke(): Regex {
        return "\\$\\{([a-zA-Z]+):?([^\\}]*)\\}".toRegex()
    }
}

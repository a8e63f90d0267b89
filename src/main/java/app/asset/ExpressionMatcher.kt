/*
 * Matches a whole entry against LocalizationManager.LINE_REGEX, giving null otherwise.
 */
package app.asset

internal object ExpressionMatcher : (String) -> MatchResult? {
    override fun invoke(entry: String): MatchResult? {
        return LocalizationManager.LINE_REGEX.matchEntire(entry)
    }
}

/*
 * Keeps matches with exactly two capture groups, since groupValues also holds the whole match.
 */
package app.asset

internal object GroupSizeFilter : (MatchResult) -> Boolean {

    override fun invoke(entry: MatchResult): Boolean {
        return entry.groupValues.size == 3
    }
}

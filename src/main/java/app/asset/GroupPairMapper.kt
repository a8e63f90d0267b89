/*
 * Turns a match's first and second capture groups into a pair.
 */
package app.asset

internal object GroupPairMapper : (MatchResult) -> Pair<String, String> {

    override fun invoke(match: MatchResult): Pair<String, String> {
        return match.groupValues[1] to match.groupValues[2]
    }
}

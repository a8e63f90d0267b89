/*
 * Folds a list of result maps into one, left to right, so later maps override earlier ones on
 * shared keys.
 */
package account.linking

import app.ui.util.Either

object MapMerger : (List<Map<Any, Either<Boolean, Exception>>>) -> Map<Any, Either<Boolean, Exception>> {

    override fun invoke(data: List<Map<Any, Either<Boolean, Exception>>>): Map<Any, Either<Boolean, Exception>> {
        // reduce throws UnsupportedOperationException on an empty list.
        return data.reduce { acc, map -> acc + map }
    }
}

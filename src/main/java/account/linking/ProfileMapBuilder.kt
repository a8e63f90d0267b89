/*
 * Flattens the batch results, keeps only successful profiles and keys them by scid, so for a
 * duplicate scid the last profile wins.
 */
package account.linking

import app.ui.util.Either

private object ProfileMapBuilder : (List<List<Either<SharedProfile, IdApiCallError>>>) -> Map<String?, SharedProfile> {
    override fun invoke(result: List<List<Either<SharedProfile, IdApiCallError>>>) =
        result.flatten().mapNotNull { it.leftValue() }
        .associateBy { it.scid }
}

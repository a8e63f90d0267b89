package account.linking

import app.ui.util.Either

/**
 * The profiles of all batches in batch order; failed entries are dropped.
 */
internal object SharedProfilesMapper : (List<List<Either<SharedProfile, IdApiCallError>>>) -> List<SharedProfile> {
    override fun invoke(result: List<List<Either<SharedProfile, IdApiCallError>>>) =
        result.flatten().mapNotNull { it.leftValue() }
}

package api

import account.linking.IdApiCallError
import account.linking.SharedProfile
import app.ui.util.Either

/** The entries of all batches of an accounts' tokens lookup in batch order: the profiles and the refused tokens' errors. */
internal object ResultsFlattener : (List<List<Either<SharedProfile, IdApiCallError>>>) -> List<Either<SharedProfile, IdApiCallError>> {
    override fun invoke(result: List<List<Either<SharedProfile, IdApiCallError>>>) = result.flatten()
}

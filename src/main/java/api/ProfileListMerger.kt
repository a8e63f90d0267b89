package api

import app.id.model.PublicProfile
import app.ui.util.Either
import com.sellerex.id.model.IdSocialAccount

/** Joins the per-batch results of a friends request into one map; a later batch wins on equal keys. */
object ProfileListMerger : (List<Map<IdSocialAccount, Either<PublicProfile, Exception>>>) -> Map<IdSocialAccount, Either<PublicProfile, Exception>> {
    override fun invoke(batches: List<Map<IdSocialAccount, Either<PublicProfile, Exception>>>): Map<IdSocialAccount, Either<PublicProfile, Exception>> =
        batches.fold(emptyMap()) { merged, batch -> merged + batch }
}

package account.linking

import app.ui.util.Either
import com.sellerex.id.IdIngameFriend

/**
 * Keeps, in the order of friends, the friends whose scid came back with a profile; failed entries
 * and friends without a scid are left out.
 */
internal class IngameFriendProfilesMapper(private val friends: ArrayList<IdIngameFriend>) :
    (List<List<Either<SharedProfile, IdApiCallError>>>) -> List<IdIngameFriend> {
    override fun invoke(result: List<List<Either<SharedProfile, IdApiCallError>>>): List<IdIngameFriend> {
        val scids = result.flatten().mapNotNullTo(HashSet()) { it.leftValue()?.scid }
        return friends.filter { it.supercellId in scids }
    }
}

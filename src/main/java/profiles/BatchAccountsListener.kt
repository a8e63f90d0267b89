package profiles

import account.linking.IdApiCallError
import account.linking.SharedProfile
import app.ui.util.Either
import com.sellerex.id.SupercellId
import kotlinx.coroutines.CompletableDeferred

/**
 * Keeps the profiles that the stored and shared accounts' tokens answered with, by scid, for the
 * next ProfilesRequest. A stored account whose token got no profile back was refused: the SDK's own
 * storage keeps the server's error on it, so the switch-account screen asks for a new login instead
 * of loading the dead token.
 */
internal object BatchAccountsListener : (List<Either<SharedProfile, IdApiCallError>>) -> Unit {
    val profiles = HashMap<String, SharedProfile>()

    /** Completes with the next answer; ProfilesRequest waits on it for the profiles only the tokens give. */
    @Volatile
    var nextAnswer = CompletableDeferred<Unit>()
        private set

    override fun invoke(result: List<Either<SharedProfile, IdApiCallError>>) {
        val answered = result.mapNotNull { it.leftValue() }
        synchronized(profiles) {
            answered.forEach { profile -> profile.scid?.let { profiles[it] = profile } }
        }
        val error = result.firstNotNullOfOrNull { it.rightValue() }
        if (error != null && SupercellId.useInternalAccountStorage) {
            SupercellId.sharedServices.persistentAccountStorageValue.run {
                accounts.values.filter { account -> account.scidToken.isNotEmpty() && answered.none { it.scid == account.supercellId } }
                    .forEach { updateAccounts(true, it.copy(error = error.error)) }
                persistAccounts()
            }
        }
        nextAnswer.also { nextAnswer = CompletableDeferred() }.complete(Unit)
    }
}

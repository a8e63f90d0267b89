package profiles

import account.linking.SharedProfile
import account.linking.SharedProfilesMapper
import android.content.Context
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The profiles of the given scids, by scid: those profiles.list gives with the session's token, then
 * for the rest those the accounts' tokens answer with. Made on the main thread before the
 * switch-account screen sends the tokens, it waits for that answer (10 s at most) when profiles.list
 * left some out. Run off the main thread; blocks until the server answers. Without a session
 * profiles.list is refused and only the tokens' answers come back.
 */
internal class ProfilesRequest(context: Context, private val scids: List<String>) : () -> Map<String, SharedProfile> {
    private val batchAnswer = BatchAccountsListener.nextAnswer

    override fun invoke(): Map<String, SharedProfile> {
        val result = HashMap<String, SharedProfile>()
        val accounts = scids.mapTo(ArrayList<IdSocialAccount>()) { IdSocialAccount.Scid(it) }
        val failure = try {
            runBlocking { SupercellId.sharedServices.profileApi.fetchProfilesBatched(accounts, "FULL", SharedProfilesMapper).await() }
                .forEach { profile -> profile.scid?.let { result[it] = profile } }
            null
        } catch (e: Exception) {
            e
        }
        if (!result.keys.containsAll(scids)) runBlocking { withTimeoutOrNull(10_000L) { batchAnswer.await() } }
        synchronized(BatchAccountsListener.profiles) {
            scids.forEach { scid -> BatchAccountsListener.profiles[scid]?.let { result.putIfAbsent(scid, it) } }
        }
        if (result.isEmpty() && failure != null) throw failure
        return result
    }
}

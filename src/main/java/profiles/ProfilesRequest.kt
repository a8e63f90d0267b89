package profiles

import account.linking.SharedProfile
import account.linking.SharedProfilesMapper
import android.content.Context
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount
import kotlinx.coroutines.runBlocking

/**
 * The profiles of the given scids, by scid: those the accounts' tokens answered with earlier, then
 * those profiles.list gives with the session's token. Run off the main thread; blocks until the
 * server answers. Without a session profiles.list is refused and only the earlier ones come back.
 */
internal class ProfilesRequest(context: Context, private val scids: List<String>) : () -> Map<String, SharedProfile> {
    override fun invoke(): Map<String, SharedProfile> {
        val result = HashMap<String, SharedProfile>()
        synchronized(BatchAccountsListener.profiles) {
            scids.forEach { scid -> BatchAccountsListener.profiles[scid]?.let { result[scid] = it } }
        }
        val accounts = scids.mapTo(ArrayList<IdSocialAccount>()) { IdSocialAccount.Scid(it) }
        try {
            runBlocking { SupercellId.sharedServices.profileApi.fetchProfilesBatched(accounts, "FULL", SharedProfilesMapper).await() }
                .forEach { profile -> profile.scid?.let { result[it] = profile } }
        } catch (e: Exception) {
            if (result.isEmpty()) throw e
        }
        return result
    }
}

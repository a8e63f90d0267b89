package changeemail

import com.sellerex.id.SupercellId
import kotlinx.coroutines.Deferred

object CurrentSessionLambda : (Unit) -> Deferred<*> {
    /**
     * Ignores its input and fetches the profile again, which now holds the new address.
     */
    override fun invoke(p1: Unit) = SupercellId.sharedServices.profileStore.fetchProfile()
}

package changeemail

import com.sellerex.id.SupercellId
import ic.g0_2

object CurrentSessionLambda : (Unit) -> g0_2<*> {
    /**
     * Ignores its input and fetches the profile again, which now holds the new address.
     */
    override fun invoke(p1: Unit) = SupercellId.sharedServices.profileStore.fetchProfile()
}

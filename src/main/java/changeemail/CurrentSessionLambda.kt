package changeemail

import com.sellerex.id.SupercellId

object CurrentSessionLambda : (Unit) -> Any? {
    /**
     * Ignores its input and yields the current session.
     */
    override fun invoke(p1: Unit) = SupercellId.sharedServices.sessionManager().currentSession()
}

/*
 * Turns an exception into a NormalizedError and stores it on the fragment's error field.
 */
package app.profile

import com.sellerex.id.util.NormalizedError

object LastErrorSetter : Function2<SubscriptionsFragment, Exception, Unit> {

    override fun invoke(fragment: SubscriptionsFragment, error: Exception) {
        fragment.error = NormalizedError.fromException(error)
    }

}

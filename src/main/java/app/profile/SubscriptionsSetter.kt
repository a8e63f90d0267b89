/*
 * Replaces the fragment's stored subscriptions response with a freshly received one.
 */
package app.profile

import app.id.model.IdSubscriptions

object SubscriptionsSetter : Function2<SubscriptionsFragment, IdSubscriptions, Unit> {

    override fun invoke(fragment: SubscriptionsFragment, response: IdSubscriptions) {
        fragment.response = response
    }


}

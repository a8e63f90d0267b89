/*
 * Function object that asks a subscriptions fragment to refresh its subscriptions.
 */
package app.profile

object CloseDialogAction : Function1<SubscriptionsFragment, Unit> {

    override fun invoke(fragment: SubscriptionsFragment) {
        fragment.refreshSubscriptions()
    }

}

/*
 * Holds the badge state, changed through NotificationBadgeAction reducers. The Set actions create
 * the state when none exists and fill the other fields with false or zero. AddReceivedInvites
 * needs an existing state.
 */
package app.profile2

class NotificationBadgeStore : ObservableValue<NotificationBadgeData?>() {
    sealed class NotificationBadgeAction : Reducer<NotificationBadgeData?> {
        data class SetNeedsOnboardingTo(val value: Boolean) : NotificationBadgeAction() {
            override fun invoke(current: NotificationBadgeData?): NotificationBadgeData {
                // With no state yet, SetNeedsOnboardingTo(true) yields NotificationBadgeData(true,
                // 0, 0).
                return current?.copy(needsOnboarding = value) ?: NotificationBadgeData(value, 0, 0)
            }
        }

        data class SetReceivedInvitesTo(val count: Int) : NotificationBadgeAction() {
            override fun invoke(current: NotificationBadgeData?): NotificationBadgeData {
                return current?.copy(receivedInvites = count) ?: NotificationBadgeData(false, count, 0)
            }
        }

        data class SetReceivedDonationsTo(val count: Int) : NotificationBadgeAction() {
            override fun invoke(current: NotificationBadgeData?): NotificationBadgeData {
                return current?.copy(receivedDonations = count) ?: NotificationBadgeData(false, 0, count)
            }
        }

        data class AddReceivedInvites(val delta: Int) : NotificationBadgeAction() {
            override fun invoke(current: NotificationBadgeData?): NotificationBadgeData? {
                // With no state the result stays null. Otherwise 2 invites with delta 3 become 5,
                // and a negative delta lowers the count with no floor at zero.
                current ?: return null
                return current.copy(receivedInvites = current.receivedInvites + delta)
            }
        }
    }
}

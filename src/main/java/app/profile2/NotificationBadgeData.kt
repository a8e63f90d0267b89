/*
 * Counts and onboarding flag shown by notification badges.
 */
package app.profile2

data class NotificationBadgeData(val needsOnboarding: Boolean, val receivedInvites: Int, val receivedDonations: Int)

/*
 * Success handler that moves onboarding to its next page and ignores the result.
 */
package app.friends

typealias RefreshOnSuccess = (ProfileImageFragment, Any?) -> Unit

val refreshOnSuccess: RefreshOnSuccess = { fragment, _ ->
    fragment.getOnboardingFlowFragment()?.goToNextPage()
}

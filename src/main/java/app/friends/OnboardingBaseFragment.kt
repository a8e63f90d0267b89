/*
 * Base for onboarding pages: returns the parent as OnboardingFlowFragment, or null for any other
 * parent, and calls onTabDeselected, a no-op here, when the view is destroyed.
 */
package app.friends

import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import dialogs.FocusClearingFragment

abstract class OnboardingBaseFragment : FocusClearingFragment() {

    override fun onTabDeselected() {

    }

    fun getOnboardingFlowFragment() =
        parentFragment as? OnboardingFlowFragment

    override fun onDestroyView() {
        super.onDestroyView()
        onTabDeselected()
    }
}

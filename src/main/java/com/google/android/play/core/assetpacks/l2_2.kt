package com.google.android.play.core.assetpacks

import com.sellerex.id.view.SubPageTabLayout

/** Tab helpers of the app that the obfuscator placed here. */
object l2_2 {
    /**
     * Shows one tab on [tabLayout], titled by the localized [titleKey] with [replacements] filled
     * in; the layout is detached from any pager first.
     */
    @JvmStatic fun h(tabLayout: SubPageTabLayout?, titleKey: String, vararg replacements: Pair<String, String>) {
        if (tabLayout == null) return
        tabLayout.getTitleKey = { titleKey }
        tabLayout.getTitleReplacements = { replacements.toMap() }
        tabLayout.detachViewPager()
    }
}

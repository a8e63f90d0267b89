package com.sellerex.id.ui.profileselector

import com.google.android.play.core.assetpacks.s2_2

internal object ProfileNameComparator : Comparator<ProfileSelectorFragment.ProfileRow> {
    /**
     * Used as the first sort, so this ordering only breaks the collated one's ties.
     */
    override fun compare(row0: ProfileSelectorFragment.ProfileRow, row1: ProfileSelectorFragment.ProfileRow): Int =
        s2_2.h(row0.name, row1.name)
}

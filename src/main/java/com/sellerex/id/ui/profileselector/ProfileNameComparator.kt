package com.sellerex.id.ui.profileselector

internal object ProfileNameComparator : Comparator<ProfileSelectorFragment.ProfileRow> {
    /**
     * Used as the first sort, so this ordering only breaks the collated one's ties.
     */
    override fun compare(row0: ProfileSelectorFragment.ProfileRow, row1: ProfileSelectorFragment.ProfileRow): Int =
        compareValues(row0.name, row1.name)
}

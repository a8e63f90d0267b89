package com.sellerex.id.ui.profileselector

internal object NotBoundNameComparator : Comparator<ProfileSelectorFragment.NotBoundProfileRow> {
    /**
     * Used as the first sort, so this ordering only breaks the collated one's ties.
     */
    override fun compare(row0: ProfileSelectorFragment.NotBoundProfileRow, row1: ProfileSelectorFragment.NotBoundProfileRow): Int =
        compareValues(row0.name, row1.name)
}

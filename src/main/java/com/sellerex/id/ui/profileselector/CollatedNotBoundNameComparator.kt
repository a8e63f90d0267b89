/*
 * Orders not-bound profile rows by name using the given Collator, so the order follows that
 * collator's locale rules. A null name compares as an empty string.
 */
package com.sellerex.id.ui.profileselector

import java.text.Collator

internal class CollatedNotBoundNameComparator(private val collator: Collator) : Comparator<ProfileSelectorFragment.NotBoundProfileRow> {
    override fun compare(row0: ProfileSelectorFragment.NotBoundProfileRow, row1: ProfileSelectorFragment.NotBoundProfileRow): Int {
        val name0 = row0.name ?: ""
        val name1 = row1.name ?: ""

        return collator.compare(name0, name1)
    }
}

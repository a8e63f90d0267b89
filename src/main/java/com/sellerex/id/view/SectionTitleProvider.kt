package com.sellerex.id.view

/**
 * An adapter whose rows belong to titled sections; FastScroll shows the title of the row it
 * scrolls to in its bubble. Null means the row has no section title.
 */
interface SectionTitleProvider {
    fun getSectionTitle(position: Int): String?
}

/*
 * List entries expose identity and content comparisons plus a layout resource.
 */
package app.ui.util

import androidx.annotation.LayoutRes

interface ListItem {
    fun isSameItem(other: ListItem): Boolean
    fun isContentSame(other: ListItem): Boolean

    @get:LayoutRes val layoutId: Int
}

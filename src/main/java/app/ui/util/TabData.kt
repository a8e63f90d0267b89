/*
 * Describes one tab: its title, an icon for each side in enabled and disabled form, and the
 * fragment class to show. toString labels these values as keys.
 */
package app.ui.util

import androidx.fragment.app.Fragment

data class TabData(val title: String?, val leftIcon: String?, val rightIcon: String?, val leftIconDisabled: String?, val rightIconDisabled: String?, val fragmentClass: Class<out Fragment>?) {

    override fun toString(): String {
        return "TabData(titleKey=$title, leftIconKey=$leftIcon, rightIconKey=$rightIcon, leftIconDisabledKey=$leftIconDisabled, rightIconDisabledKey=$rightIconDisabled, fragmentClass=$fragmentClass)"
    }

}

/*
 * Pairs a tab's title localization key with the fragment class shown in it.
 */
package app.ui.util

import androidx.fragment.app.Fragment

data class SubPageTabData(val titleKey: String?, val fragmentClass: Class<out Fragment>?)

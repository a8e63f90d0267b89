/*
 * Returns ProfileFragment.TABS as an untyped value on each call.
 */
package dialogs

import com.sellerex.id.ui.profile.ProfileFragment

object ProfileFragmentTagProvider : () -> Any {
    override fun invoke(): Any = ProfileFragment.TABS
}

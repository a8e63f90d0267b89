/*
 * Callback that passes the stored fragment to a_2.l and calls popBackOrDismiss on the result when
 * it is not null.
 */
package app.friends2

import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import io.sentry.android.ndk.a_2

class DismissActivityHandler : () -> Unit {
    private val fragment : PublicProfileFragment

    constructor(fragment: PublicProfileFragment) {
        this.fragment = fragment
    }

    override fun invoke() {
        a_2.l(fragment)?.popBackOrDismiss()
    }
}

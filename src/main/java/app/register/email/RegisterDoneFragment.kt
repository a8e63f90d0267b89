/*
 * Fragment that inflates fragment_register_done_page and wires its OK button so that a tap
 * disables the button and calls SupercellId.enterProfileState with the non-null a_2.l result. The
 * button is found through a per-fragment id-to-view cache. The cache is emptied when the tab is
 * deselected and again when the view is destroyed.
 */
package app.register.email

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2

class RegisterDoneFragment : app.register.email.RegisterFragmentBase() {

    override fun onTabSelected() {
        // Only reads the analytics service of the shared services.
        SupercellId.sharedServices.analyticsManager
    }

    override fun onTabDeselected() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing here drops references to views of the destroyed hierarchy, so a later view is
        // looked up afresh.
        onTabDeselected()
    }

    /**
     * Maps view ids to found views; created lazily on the first lookup and emptied by
     * onTabDeselected.
     */
    var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_register_done_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val okButtonId = R.id.okButton
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cachedOkButton = cache[okButtonId]
        // A cached null also triggers a fresh findViewById, so a missing entry and a null result
        // are handled the same way.
        if (cachedOkButton == null) {
            val root = this.view
            if (root != null) {
                cachedOkButton = root.findViewById<View>(okButtonId)
                cache[okButtonId] = cachedOkButton
            }
        }

        (cachedOkButton as Button).setOnClickListener {
            a_2.l(this@RegisterDoneFragment)?.let { mainActivity ->
                val okButton = view.findViewById<Button>(R.id.okButton)
                // Disabling the button first keeps further taps from repeating the profile-state
                // call.
                okButton.isEnabled = false

                SupercellId.enterProfileState(mainActivity)
            }
        }
    }
}

/*
 * Logout confirmation dialog. Tapping OK disables the button, runs the optional _onConfirm
 * callback with this dialog, calls logout(), starts animateDismiss and then calls dismiss(). Views
 * found by id are cached until the view is destroyed.
 */
package dialogs

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.HashMap

class LogoutDialogFragment : ConfirmDialogFragment2() {
    var _onConfirm: ((LogoutDialogFragment) -> Unit)? = null

    private var cachedViews: HashMap<Int, View>? = null

    /**
     * Creates the map on first call; before a view exists it returns null without caching, and an
     * id the layout lacks is stored as null.
     */
    fun findCachedView(viewId: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view = cachedViews!![viewId]
        if (view == null) {
            view = getView() ?: return null
            view = view.findViewById<View>(viewId)
            cachedViews!![viewId] = view
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedView(R.id.okButton) as WidthAdjustingMultilineButton)
            .setOnClickListener {
                (findCachedView(R.id.okButton) as WidthAdjustingMultilineButton).isEnabled = false

                // The button is disabled before this callback, so further taps during the
                // dismissal do not start another logout.
                _onConfirm?.invoke(this)

                SupercellId.logout()
                animateDismiss()

                SupercellId.dismiss()
            }
    }

    override fun onDismissed() {
        cachedViews?.clear()
    }

    /**
     * Clearing after super.onDestroyView drops views from the destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        onDismissed()
    }
}

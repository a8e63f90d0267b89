/*
 * Confirmation dialog whose Builder packs the title, subtitle, button keys, optional string pairs
 * and a destructive flag into the fragment arguments. A tap on OK disables the button, runs
 * onOkClick with the dialog, then starts the animated dismissal. Views are looked up through an
 * id-to-view cache that onDismissed empties, and onDestroyView calls onDismissed.
 */
package dialogs

import android.os.Bundle
import android.view.View
import app.util2.AppUtils
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ConfirmationDialog : ConfirmDialogFragment2() {

    /**
     * Set by the caller after build; when null, a tap on OK only disables the button and
     * dismisses.
     */
    var onOkClick: ((ConfirmationDialog) -> Unit)? = null

    class Builder(
        val titleKey: String,
        val okButtonKey: String?,
        val cancelButtonKey: String?
    ) {
        var subtitle: String? = null
        var destructive = false
        var titleStringPair: Pair<String, String>? = null
        var textStringPair: Pair<String, String>? = null

        fun build(): ConfirmationDialog {
            val fragment = ConfirmationDialog()
            val args = fragment.arguments ?: Bundle()
            args.putString("titleKey", titleKey)
            // The subtitle is stored under textKey.
            args.putString("textKey", subtitle)
            args.putString("okButtonKey", okButtonKey)
            args.putString("cancelButtonKey", cancelButtonKey)
            // Each pair becomes a two-element list in first, second order; a null pair stores a
            // null list under the key.
            args.putStringArrayList(
                "titleStringKey",
                titleStringPair?.let { (first, second) -> arrayListOf(first, second) }
            )
            args.putStringArrayList(
                "textStringKey",
                textStringPair?.let { (first, second) -> arrayListOf(first, second) }
            )
            args.putBoolean("destructiveKey", destructive)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedView(R.id.okButton) as WidthAdjustingMultilineButton).setOnClickListener {
            val okButton = findCachedView(R.id.okButton) as WidthAdjustingMultilineButton
            okButton.isEnabled = false
            onOkClick?.invoke(this@ConfirmationDialog)

            animateDismiss()
        }
    }

    var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cachedView = cache[id]
        // A null result is not remembered as missing, so later calls retry findViewById; before
        // the view exists the method returns null without caching anything.
        if (cachedView == null) {
            val root = view ?: return null
            cachedView = root.findViewById<View>(id)
            cache[id] = cachedView
        }
        return cachedView
    }

    override fun onDismissed() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        onDismissed()
    }
}

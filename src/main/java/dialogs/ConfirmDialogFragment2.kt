/*
 * Shows a confirm dialog whose title, text, button labels and destructive styling are read from
 * fragment arguments when the view is created. The dialog window is a ConfirmDialogWindow, so a
 * back press takes the same path as the cancel button and a tap on the root view: each calls
 * onConfirm with this fragment, then animateDismiss. The content container springs in from 80%
 * scale when the view appears.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import app.asset.setTextWithParams
import com.sellerex.id.R
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import kotlinx.android.synthetic.main.fragment_confirm_dialog.*

open class ConfirmDialogFragment2 : BaseDialogFragment() {

    // Called before animateDismiss on a back press, a cancel click or a tap on the root view;
    // while it is null, nothing is called.
    var onConfirm: ((ConfirmDialogFragment2) -> Unit)? = null

    // Uses ConfirmDialogWindow so the back key goes to onConfirm and animateDismiss instead of the
    // default dismissal; activity!! throws if the fragment is not attached.
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return ConfirmDialogWindow(this, activity!!, this.theme)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener {
            // Touching outside of the dialog dismisses it
            this.onConfirm?.invoke(this)
            this.animateDismiss()
        }

        // Missing arguments or a missing flag both count as non-destructive, which keeps the
        // layout's default button background.
        val isDestructive = this.arguments?.getBoolean("destructiveKey") ?: false
        if (isDestructive) {
            okButton.background = this.resources.getDrawable(R.drawable.button_destructive_bg, null)
            okButton?.setShadowLayer(
                1f,
                0f,
                this.resources.getInteger(R.integer.primary_button_shadowDy).toFloat(),
                this.resources.getColor(R.color.black, null)
            )
        }

        // Only the first two entries are used: for example, ["count", "3"] becomes the pair
        // (count, 3). A list with fewer than two entries throws IndexOutOfBoundsException.
        val titleReplacement = this.arguments?.getStringArrayList("titleStringKey")?.let { replacements ->
            Pair(replacements[0], replacements[1])
        }
        val titleText = this.arguments?.getString("titleKey")
        if (titleText != null) {
            dialogTitleTextView.setTextKeyWithReplacements(
                titleText,
                *(titleReplacement?.let { arrayOf(it) } ?: arrayOf()),
                expressionReplacer = null
            )
        }

        // Uses the same two-entry layout as the title, turned into a one-entry map; when it is
        // absent, an empty map is passed to setTextWithParams.
        val textReplacement = this.arguments?.getStringArrayList("textStringKey")?.let { replacements ->
            mapOf(Pair(replacements[0], replacements[1]))
        }
        val text = this.arguments?.getString("textKey")
        if (text != null) {
            dialogTextTextView.setTextWithParams(text, textReplacement ?: emptyMap())
        }

        // The body is hidden when the text key is null or empty, so a title-only dialog leaves no
        // gap.
        dialogTextTextView.let { textView ->
            textView.visibility = if (text.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        val okButtonKey = this.arguments?.getString("okButtonKey")
        if (okButtonKey != null) {
            okButton.setTextKey(okButtonKey, null)
        }

        val cancelButtonKey = this.arguments?.getString("cancelButtonKey")
        if (cancelButtonKey != null) {
            cancelButton.setTextKey(cancelButtonKey, null)
        }

        cancelButton.setOnClickListener {
            // The button is disabled first, so a second tap during the dismiss animation cannot
            // call onConfirm again.
            cancelButton.isEnabled = false
            onConfirm?.invoke(this)
            this.animateDismiss()
        }

        // The container starts at 80% scale and springs to full size on both axes; a damping ratio
        // of 0.3 lets it overshoot before it settles.
        dialogContainer.let { container ->
            container.scaleX = 0.8F
            container.scaleY = 0.8F

            SpringAnimation(container, DynamicAnimation.SCALE_X, 1F).apply {
                spring.setDampingRatio(0.3F)
                spring.setStiffness(400F)
            }.start()

            SpringAnimation(container, DynamicAnimation.SCALE_Y, 1F).apply {
                spring.setDampingRatio(0.3F)
                spring.setStiffness(400F)
            }.start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

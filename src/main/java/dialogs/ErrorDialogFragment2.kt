package dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.text.setTextByKey
import app.asset.setTextKey
import com.sellerex.id.R
import io.sentry.android.ndk.a_2
import j0.b_2
import j0.c_2
import kotlinx.android.synthetic.main.fragment_error_dialog.*

class ErrorDialogFragment2 : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_error_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = this.arguments?.getString("title")
        val text = this.arguments?.getString("text")
        val button = this.arguments?.getString("button")

        errorOkButton.setOnClickListener {
            // Disabled first so a second tap cannot start another dismiss while the first is still
            // running.
            errorOkButton.isEnabled = false
            animateDismiss()
        }

        errorContainer.let { container ->
            container.scaleX = 0.8F
            container.scaleY = 0.8F

            c_2(container, b_2.k).apply {
                q.a(0.3F)
                q.b(400F)
            }.c()

            c_2(container, b_2.l).apply {
                q.a(0.3F)
                q.b(400F)
            }.c()
        }

        // Text is applied only when all three arguments are non-empty; otherwise the views keep
        // the layout's own text.
        if (!title.isNullOrEmpty() &&
            !text.isNullOrEmpty() &&
            !button.isNullOrEmpty()) {
            errorTitleTextView.setTextKey(title, null)
            errorTextTextView.setTextByKey(text)
            errorOkButton.setTextKey(button, null)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after super.onDismiss; nothing is notified when a_2.l returns null.
        a_2.l(this)?.notifyDialogListeners(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

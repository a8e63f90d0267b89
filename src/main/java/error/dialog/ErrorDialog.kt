/*
 * Shows one error dialog at a time, built from a NormalizedError's title, text and button keys in
 * the shared localization's locale. A file-level weak reference tracks the most recently created
 * dialog, so creating a new one dismisses the previous one. The layout is inflated through a
 * context built for that locale, faded in, and sprung from 0.8 to full scale. Tapping the button
 * fades the content out over 150 ms, and a DismissOnAnimationEnd listener closes the dialog when
 * the fade ends.
 */
package error.dialog

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.savedstate.singletonMap
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextWithParams
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NormalizedError
import dialogs.ClientWindowDialog
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.dialog_error.*
import app.ui.util.applyFont
import app.ui.util.setTouchFeedback
// The error dialog shown last; a newly shown one dismisses it.
private var currentDialog = null as WeakReference<ErrorDialog>?

class ErrorDialog(
        activity: Activity,
        private val errorInfo: NormalizedError) : ClientWindowDialog(activity, R.style.SupercellIdTheme) {
    // Held weakly so the dialog does not keep its activity alive.
    private val activityRef = WeakReference(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the activity is already gone, setup stops here and no content view is set.
        val activity = activityRef.get() ?: return

        // Only a different, still-reachable dialog is dismissed, so a repeated onCreate on this
        // instance does not close itself. This dialog then becomes the one that the next dialog
        // will replace.
        currentDialog?.get()?.takeIf { it != this }?.dismiss()
        currentDialog = WeakReference(this)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // When a_2.o returns true for the activity, the window goes fullscreen and lets
            // touches outside it reach the windows behind.
            if (a_2.o(activity)) {
                addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        val locale = SupercellId.sharedServices.localization.locale
        // Only the locale changes in this copy, so the activity's own resources keep their locale.
        val newConfig = Configuration(activity.resources.configuration)
        newConfig.setLocale(locale)

        val localizedDialog = activity.createConfigurationContext(newConfig)

        val dialog = LayoutInflater.from(localizedDialog)
                .inflate(R.layout.dialog_error, null, false)
        dialog.layoutDirection = if (SupercellId.sharedServices.localization.isRTL) {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }
        setContentView(dialog)

        dialog.alpha = 0f
        dialog.animate()
                .setDuration(300)
                .setInterpolator(Interpolators.DECELERATE)
                .alpha(1f)
                .start()

        logoImageView.setImageKey("AccountIconBig.png", true)

        errorTitleTextView.applyFont(R.font.supercell_text_android_md)
        errorTitleTextView.setTextKey(this.errorInfo.titleKey, null)
        errorTextTextView.applyFont(R.font.supercell_text_android_md)
        // When textReplacement is present it becomes a one-entry parameter map; when it is null an
        // empty map is passed.
        errorTextTextView.setTextWithParams(
                this.errorInfo.textKey,
                this.errorInfo.textReplacement?.let { it.singletonMap() } ?: mapOf<String, String>())
        errorOkButton.applyFont(R.font.supercell_text_android_bd)
        errorOkButton.setTouchFeedback(0, 0)
        // A null, empty or whitespace-only button key falls back to "api_error_generic_btn".
        errorOkButton.setTextKey(
                this.errorInfo.buttonKey
                        .takeIf { !it.isNullOrBlank() }
                        ?: "api_error_generic_btn",
                null)
        // The click only starts the fade; the dialog is dismissed once alpha reaches 0 and the
        // listener's onAnimationEnd runs.
        errorOkButton.setOnClickListener {
            dialog.animate()
                    .setDuration(150)
                    .setInterpolator(Interpolators.DECELERATE)
                    .alpha(0f)
                    .setListener(DismissOnAnimationEnd(this@ErrorDialog))
                    .start()
        }

        // Springs the container up from a slightly reduced scale.
        errorContainer.let {
            it.scaleX = 0.8f
            it.scaleY = 0.8f
            val scaleXSpring = SpringAnimation(it, DynamicAnimation.SCALE_X, 1f)
            // A damping ratio of 0.3 is below 1, so the scale overshoots 1 and bounces before
            // settling at full size.
            scaleXSpring.spring.setDampingRatio(0.3f)
            scaleXSpring.spring.setStiffness(400.0f)
            scaleXSpring.start()
            val scaleYSpring = SpringAnimation(it, DynamicAnimation.SCALE_Y, 1f)
            scaleYSpring.spring.setDampingRatio(0.3f)
            scaleYSpring.spring.setStiffness(400.0f)
            scaleYSpring.start()
        }
    }
}

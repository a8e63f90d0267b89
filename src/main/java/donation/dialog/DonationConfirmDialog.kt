/*
 * Shows a confirmation dialog for declining a received donation, with its title, description and
 * button labels taken from fixed text keys in the shared configuration's locale. onCreate inflates
 * the layout through a context built for that locale. It then fades the layout in and springs its
 * container from 0.8 scale up to 1. Callers set onConfirmListener or onCancelListener before a
 * button is pressed. Pressing either button disables both, runs the matching listener with the
 * dialog as receiver, then calls fadeOut, which dismisses the dialog once the fade ends.
 */
package donation.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.savedstate.singletonMap
import app.asset.setTextKey
import app.asset.setTextWithParams
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import dialogs.ClientWindowDialog
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.dialog_confirm.*
import app.ui.util.applyFont
import app.ui.util.setTouchFeedback
class DonationConfirmDialog(activity: Activity) : ClientWindowDialog(activity, R.style.SupercellIdTheme) {
    private val headingKey = "account_received_donation_confirm_decline_heading"
    private val headingParams: Pair<String, String>? = null
    private val confirmButtonKey = "account_received_donation_confirm_decline_btn_confirm"
    private val cancelButtonKey = "account_received_donation_confirm_decline_btn_cancel"
    private val descriptionKey: String? = "account_received_donation_confirm_decline_description"
    private val descriptionParams: Pair<String, String>? = null
    private val destructive: Boolean = false

    /**
     * Runs with this dialog as receiver when confirm is tapped, before the fade-out starts; left
     * null, the tap only closes the dialog.
     */
    var onConfirmListener: (DonationConfirmDialog.() -> Unit)? = null
    var onCancelListener: (DonationConfirmDialog.() -> Unit)? = null

    private val activityRef = WeakReference(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the weakly held activity has already been collected, setup stops here and no content
        // view is set.
        val activity = activityRef.get() ?: return

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // When a_2.o returns true for the activity, the window goes fullscreen and stops being
            // touch-modal, so touches outside it reach the windows behind.
            if (a_2.o(activity)) {
                addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        val locale = SupercellId.sharedServices.configuration.locale
        // Copying the activity's configuration and changing only its locale leaves the activity's
        // own resources alone, while the derived context resolves layouts, strings and drawables
        // for the configured locale.
        val newConfig = Configuration(activity.resources.configuration)
        newConfig.setLocale(locale)

        val localizeddialog = activity.createConfigurationContext(newConfig)

        val dialog = LayoutInflater.from(localizeddialog)
                .inflate(R.layout.dialog_confirm, null, false)
        // Direction is set on the view from the configuration's RTL flag, so it follows that flag
        // and not whatever the view would otherwise inherit.
        dialog.layoutDirection = if (SupercellId.sharedServices.configuration.isRTL) {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }
        setContentView(dialog)

        // Starts fully transparent and reaches full opacity over 300 ms; fadeOut later reverses
        // this in 150 ms.
        dialog.alpha = 0f
        dialog.animate()
                .setDuration(300)
                .setInterpolator(Interpolators.DECELERATE)
                .alpha(1f)
                .start()

        if (destructive) {
            okButton.background = localizeddialog.resources.getDrawable(R.drawable.button_destructive_bg, null)
            okButton?.setShadowLayer(
                    1f,
                    0f,
                    localizeddialog.resources.getInteger(R.integer.primary_button_shadowDy).toFloat(),
                    localizeddialog.resources.getColor(R.color.black, null))
        }

        dialogTitleTextView.applyFont(R.font.supercell_text_android_md)
        // With no params pair an empty map is passed; otherwise the one pair becomes a one-entry
        // map.
        dialogTitleTextView.setTextWithParams(headingKey, headingParams?.let { it.singletonMap() } ?: mapOf<String, String>())
        descriptionKey?.let {
            dialogTextTextView.setTextWithParams(it, descriptionParams?.let { params -> params.singletonMap() } ?: mapOf<String, String>())
        }
        dialogTextTextView.applyFont(R.font.supercell_text_android_md)
        dialogTextTextView.visibility = if (descriptionKey.isNullOrEmpty()) View.GONE else View.VISIBLE
        okButton.applyFont(R.font.supercell_text_android_bd)
        okButton.setTouchFeedback(0, 0)
        okButton.setTextKey(confirmButtonKey, null)
        okButton.setOnClickListener {
            // Both buttons are disabled before the listener runs, so a second tap during the 150
            // ms fade cannot fire either listener again.
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            onConfirmListener?.invoke(this@DonationConfirmDialog)
            fadeOut(dialog)
        }
        cancelButton.applyFont(R.font.supercell_text_android_bd)
        cancelButton.setTouchFeedback(0, 1)
        cancelButton.setTextKey(cancelButtonKey, null)
        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            onCancelListener?.invoke(this@DonationConfirmDialog)
            fadeOut(dialog)
        }

        // Springs the container up from a slightly reduced scale.
        dialogContainer.let {
            it.scaleX = 0.8f
            it.scaleY = 0.8f
            val scaleXSpring = SpringAnimation(it, DynamicAnimation.SCALE_X, 1F)
            // A damping ratio of 0.3 is below 1, so the scale overshoots 1 and oscillates before
            // settling; the X and Y springs use the same settings to keep the growth uniform.
            scaleXSpring.spring.setDampingRatio(0.3f)
            scaleXSpring.spring.setStiffness(400.0f)
            scaleXSpring.start()
            val scaleYSpring = SpringAnimation(it, DynamicAnimation.SCALE_Y, 1F)
            scaleYSpring.spring.setDampingRatio(0.3f)
            scaleYSpring.spring.setStiffness(400.0f)
            scaleYSpring.start()
        }
    }

    /**
     * Dismissal happens in the animation-end callback, so the dialog stays open until the 150 ms
     * fade finishes; both button handlers rely on this instead of calling dismiss themselves.
     */
    fun fadeOut(view: View) {
        view.animate()
                .setDuration(150)
                .setInterpolator(Interpolators.DECELERATE)
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        dismiss()
                    }
                })
                .start()
    }
}

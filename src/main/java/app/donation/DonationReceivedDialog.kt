/*
 * Shows a full-window dialog for a received donation, built from a Notification.DonationReceived
 * and the activity of the NotificationDialog that owns it. onCreate inflates the layout with a
 * context that uses the shared services locale. It fills in the sender, the product logo and
 * localized texts keyed by the first application code and the donor type, then starts fade, spring
 * and glow animations. Reject opens a DonationConfirmDialog whose confirm path calls rejectItem,
 * and accept hands acceptItem's deferred result to a_2.H. Both outcomes and the close button end
 * in dismissWithAnimation, which fades only once onCreate has set dialogView.
 */
package app.donation

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.view.WidthAdjustingMultilineButton
import analytics.Analytics
import app.anim.startAnimatorSequence
import app.asset.loadProfileImage
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import app.backdrop.PathIconDrawable
import donation.dialog.DonationConfirmDialog
import dialogs.ClientWindowDialog
import app.id.model.Notification
import app.id.model.ShopItem
import app.id.model.ShopItemStatus
import app.ui.util.ArabicTextUtil
import app.ui.util.TypefaceSpan
import app.ui.util.afterLaidOut
import app.ui.util.scaleInDelayed
import app.ui.util.touchFeedback
import kotlinx.coroutines.Deferred
import spans.SpanUtils
import display.Density
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The window dialog is built on the owning dialog's activity with the app theme style; the dialog
 * itself is kept so the accept path can pass its activity on.
 */
class DonationReceivedDialog(
    private val dialog: NotificationDialog,
    private val donationReceived: Notification.DonationReceived
) : ClientWindowDialog(dialog.activity, R.style.SupercellIdTheme) {

    /**
     * Only a weak reference is kept; onCreate reads it once and skips all setup when it has been
     * cleared, leaving dialogView null.
     */
    private val activityRef = WeakReference(dialog.activity)
    /**
     * Null until onCreate inflates the layout; dismissWithAnimation falls back to a plain dismiss
     * while it is null.
     */
    private var dialogView: View? = null

    /**
     * Fades the content to transparent over 150 ms and dismisses in onAnimationEnd; when
     * dialogView is null the whole safe-call chain yields null and the elvis branch dismisses at
     * once.
     */
    fun dismissWithAnimation() {
        dialogView?.animate()
            ?.setDuration(150)
            ?.setInterpolator(Interpolators.DECELERATE)
            ?.alpha(0f)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    dismiss()
                }
            })
            ?.start() ?: dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inside this let, activityRef names the Activity itself, shadowing the WeakReference
        // field.
        activityRef.get()?.let { activityRef ->
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.run {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // The fullscreen and not-touch-modal flags are added only when a_2.o returns true
                // for this activity; not-touch-modal lets touches outside the window reach windows
                // behind it.
                if (a_2.o(activityRef)) {
                    addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                            or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    )
                }
            }
            val locale = SupercellId.sharedServices.configuration.locale
            // Copying the activity configuration before setting the locale leaves the activity's
            // own configuration untouched, while resources looked up through the new context
            // resolve in the shared services locale.
            val config = Configuration(activityRef.resources.configuration)
            config.setLocale(locale)
            val context = activityRef.createConfigurationContext(config)

            // Inflated with no parent and attachToRoot false; setContentView below is what
            // attaches the tree to the dialog window.
            dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_notification_donation_received, null, false)
                .apply {
                    // Layout direction comes from the isRTL configuration flag, not from the
                    // locale set on the context.
                    layoutDirection = if (SupercellId.sharedServices.configuration.isRTL)
                        View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
                    setContentView(this)
                    // Starts invisible and fades in over 300 ms, twice the 150 ms fade-out in
                    // dismissWithAnimation.
                    alpha = 0f
                    animate()
                        .setDuration(300)
                        .setInterpolator(Interpolators.DECELERATE)
                        .alpha(1f)
                        .start()
                    // Sender name if present, otherwise the sender's scid. An item whose status is
                    // not a received donation gets an empty string.
                    val senderName: String = (donationReceived.donor.status as? ShopItemStatus.DonationReceived)?.let {
                        it.name ?: it.fromScid
                    } ?: ""
                    // first() throws NoSuchElementException on an empty applications list.
                    // shortCode feeds the logo key, for example "pass_<code>.png", and both text keys.
                    val shortCode = donationReceived.donor.applications.first()
                    // The first glow is flipped by rotationX 180 and gets a pulse set: scaleX and
                    // scaleY each go to 0.8 and back in 1500 ms steps, with 0 passed to
                    // startAnimatorSequence for the X pair and 750 for the Y pair.
                    findViewById<ImageView>(R.id.glow_one).run {
                        setImageKey("item_flare.png", true)
                        rotationX = 180f
                        val glowOneAnimator = AnimatorSet().apply {
                            // An ObjectAnimator given one value animates from the property's
                            // current value to it, so scaleX goes 1.0 to 0.8 here and 0.8 back to
                            // 1.0 in the next animator, 3000 ms when played back to back.
                            val scaleXAnimator1 = ObjectAnimator.ofFloat(this@run, "scaleX", 0.8f).apply {
                                interpolator = Interpolators.EASE_IN_OUT
                                duration = 1500
                            }
                            val scaleXAnimator2 = ObjectAnimator.ofFloat(this@run, "scaleX", 1.0f).apply {
                                interpolator = Interpolators.EASE_IN_OUT
                                duration = 1500
                            }
                            val set1 = AnimatorSet().apply {
                                startAnimatorSequence(listOf(scaleXAnimator1, scaleXAnimator2), 0L)
                            }
                            val scaleYAnimator1 = ObjectAnimator.ofFloat(this@run, "scaleY", 0.8f).apply {
                                interpolator = Interpolators.EASE_IN_OUT
                                duration = 1500
                            }
                            val scaleYAnimator2 = ObjectAnimator.ofFloat(this@run, "scaleY", 1.0f).apply {
                                interpolator = Interpolators.EASE_IN_OUT
                                duration = 1500
                            }
                            val set2 = AnimatorSet().apply {
                                startAnimatorSequence(listOf(scaleYAnimator1, scaleYAnimator2), 750L)
                            }
                            // Both axis sets are grouped to play together, so any offset between X
                            // and Y comes from the sequence calls above.
                            playTogether(listOf(set1, set2))
                        }
                    }
                    // The second glow swings its rotation to -10, then 10, then 0 degrees over
                    // 900, 1800 and 900 ms; the middle swing covers 20 degrees in twice the time,
                    // keeping the speed even.
                    findViewById<ImageView>(R.id.glow_two).run {
                        setImageKey("item_flare.png", true)
                        val glowTwoAnimatorSet = AnimatorSet().apply {
                            val animator1 = ObjectAnimator.ofFloat(this@run, "rotation", -10f).apply {
                                interpolator = Interpolators.DECELERATE
                                duration = 900
                            }
                            val animator2 = ObjectAnimator.ofFloat(this@run, "rotation", 10f).apply {
                                interpolator = Interpolators.EASE_IN_OUT
                                duration = 1800
                            }
                            val animator3 = ObjectAnimator.ofFloat(this@run, "rotation", 0f).apply {
                                interpolator = Interpolators.EASE_IN
                                duration = 900
                            }
                            startAnimatorSequence(listOf(animator1, animator2, animator3), 0L)
                        }
                    }
                    // Uses the donor status image when the status is a received donation with an
                    // image, and otherwise a ProfileImage made by the factory.
                    findViewById<ShapeableImageView>(R.id.senderProfileImageView).apply {
                        loadProfileImage(
                            (donationReceived.donor.status as? ShopItemStatus.DonationReceived)?.image
                                ?: ProfileImage.factory.create("", null)
                        )
                    }
                    findViewById<ImageView>(R.id.productLogoImageView).apply {
                        setImageKey("pass_$shortCode.png", true)
                    }
                    findViewById<TextView>(R.id.senderTextView).run {
                        ArabicTextUtil.applyFont(this, R.font.supercell_text_android_md)
                        text = senderName
                        textDirection = if (SupercellId.sharedServices.configuration.isRTL)
                            View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                    }
                    // For example, a shortCode of abc and a donor type named GIFT give the key
                    // ingame_donation_received_notification_dialog_heading_abc_gift;
                    // Locale.ENGLISH keeps the lowercase form the same whatever the device locale.
                    findViewById<TextView>(R.id.headingTextView).run {
                        ArabicTextUtil.applyFont(this, R.font.supercellheadline_heavy)
                        setTextKey(
                            "ingame_donation_received_notification_dialog_heading_${shortCode}_" +
                                    donationReceived.donor.type.name.lowercase(Locale.ENGLISH),
                            null
                        )
                        textDirection = if (SupercellId.sharedServices.configuration.isRTL)
                            View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                    }
                    findViewById<TextView>(R.id.messageTextView).run {
                        ArabicTextUtil.applyFont(this, R.font.supercell_text_android_md)
                        // The replacements array is empty, and the lambda turns each string s into
                        // a SpannableStringBuilder with a bold typeface span and a black colour
                        // span; getFont is forced with !! and throws if the bold font cannot be
                        // loaded.
                        setTextKeyWithReplacements(
                            "ingame_donation_received_notification_dialog_message_${shortCode}_" +
                                    donationReceived.donor.type.name.lowercase(Locale.ENGLISH),
                            arrayOf(),
                            { s ->
                                SpannableStringBuilder().apply {
                                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
                                    // of s from taking on the bold or colour styling.
                                    SpanUtils.appendWithSpans(this@apply, s, arrayOf(
                                        TypefaceSpan(
                                            ResourcesCompat.getFont(
                                                context,
                                                R.font.supercell_text_android_bd
                                            )!!
                                        ) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                                        ForegroundColorSpan(
                                            context.getColor(
                                                R.color.black
                                            )
                                        ) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
                                }
                            }
                        )
                        textDirection = if (SupercellId.sharedServices.configuration.isRTL)
                            View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                    }
                    // Reject shows a confirmation before anything is sent to the session service.
                    findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).run {
                        ArabicTextUtil.applyFont(this, R.font.supercell_text_android_bd)
                        setTextKey("ingame_donation_received_notification_reject_btn", null)
                        touchFeedback(0, 0)
                        setOnClickListener {
                            // All three controls are disabled first so that no second action can
                            // start while the confirmation dialog is open.
                            this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton)
                                .setEnabled(false)
                            this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton)
                                .setEnabled(false)
                            this@DonationReceivedDialog.findViewById<ImageButton>(R.id.closeButton).setEnabled(false)
                            Analytics.trackEvent(
                                SupercellId.sharedServices.analyticsService,
                                "Donation Received Notification",
                                "click"
                            )
                            // The confirmation dialog gets the Activity unwrapped in onCreate, not
                            // the WeakReference field.
                            val confirmDialog = DonationConfirmDialog(activityRef)
                            // On confirm the dialog fades out and rejectItem is called for the
                            // donor; the buttons stay disabled because the dialog is going away.
                            confirmDialog.onConfirmListener = {
                                Analytics.trackEvent(SupercellId.sharedServices.analyticsService, "Donation Received Notification - Confirm Decline", "click")
                                dismissWithAnimation()
                                SupercellId.sharedServices.sessionService.rejectItem(
                                    donationReceived.donor
                                )
                            }
                            // Cancelling re-enables the three controls so the user can choose
                            // again.
                            confirmDialog.onCancelListener = {
                                Analytics.trackEvent(SupercellId.sharedServices.analyticsService, "Donation Received Notification - Confirm Decline", "click")
                                this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).setEnabled(true)
                                this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).setEnabled(true)
                                this@DonationReceivedDialog.findViewById<ImageButton>(R.id.closeButton).setEnabled(true)
                            }
                            confirmDialog.show()
                        }
                    }
                    findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).run {
                        ArabicTextUtil.applyFont(this, R.font.supercell_text_android_bd)
                        setTextKey("ingame_donation_received_notification_accept_btn", null)
                        touchFeedback(0, 0)
                        // Accept disables the same three controls as reject, but asks for no
                        // confirmation.
                        setOnClickListener {
                            this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton)
                                .setEnabled(false)
                            this@DonationReceivedDialog.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton)
                                .setEnabled(false)
                            this@DonationReceivedDialog.findViewById<ImageButton>(R.id.closeButton).setEnabled(false)
                            Analytics.trackEvent(
                                SupercellId.sharedServices.analyticsService,
                                "Donation Received Notification",
                                "click"
                            )
                            // The acceptItem result is handed to a_2.H together with the
                            // ShowPassLambda and ShowFailureLambda built for this notification.
                            @Suppress("UNCHECKED_CAST")
                            a_2.H(
                                SupercellId.sharedServices.sessionService
                                    .acceptItem(donationReceived.donor) as Deferred<ShopItem>,
                                dialog.activity,
                                ShowPassLambda(donationReceived),
                                ShowFailureLambda(donationReceived),
                                null)
                            // The dialog starts fading right after the hand-off, without waiting
                            // for the Deferred to complete.
                            dismissWithAnimation()
                        }
                    }
                    // A path-drawn cross is used when a_2.p returns true for the resources or the
                    // isSortOfATablet boolean resource is set; otherwise the factory cross is
                    // used.
                    findViewById<ImageButton>(R.id.closeButton).run {
                        setImageDrawable(
                            if (a_2.p(activityRef.resources) || activityRef.resources.getBoolean(R.bool.isSortOfATablet)) {
                                // Cross icon drawn from a stroked path
                                val path = Path()
                                a_2.c(path, 14, 14)
                                a_2.t(path, 15, 16)
                                a_2.v(path, -15, 0)
                                a_2.t(path, 15, -16)
                                a_2.C(path)
                                val paint = Paint().apply {
                                    isAntiAlias = true
                                    style = Paint.Style.STROKE
                                    // Sizes are dp scaled by Density.density; at a density of 2.0
                                    // the stroke is 6 px and the drawable 86 by 88 px.
                                    strokeWidth = 3 * Density.density
                                    color = context.getColor(R.color.black)
                                }
                                PathIconDrawable(
                                    "CrossBlack", 43 * Density.density, 44 * Density.density,
                                    path to paint
                                )
                            } else {
                                PathIconDrawable.IconFactory.createCross(context)
                            }
                        )
                        touchFeedback(0, 0)
                        // Closing sends a differently labelled analytics event and dismisses
                        // without accepting or rejecting, so the donation is left pending here.
                        setOnClickListener {
                            Analytics.trackEvent(
                                SupercellId.sharedServices.analyticsService,
                                "Donation Received Popup",
                                "click"
                            )
                            dismissWithAnimation()
                        }
                    }
                    val dialogContainer = findViewById<ConstraintLayout>(R.id.dialogContainer)
                    // The container starts at 80% size before the two SpringAnimations, both
                    // configured with 0.3f and 400f, are started.
                    dialogContainer.scaleX = 0.8f
                    dialogContainer.scaleY = 0.8f
                    // A damping ratio of 0.3 is below 1, so each spring overshoots past scale 1
                    // and oscillates before settling; a stiffness of 400 sets how fast it swings.
                    SpringAnimation(dialogContainer, DynamicAnimation.SCALE_X, 1F).apply {
                        spring.setDampingRatio(0.3f)
                        spring.setStiffness(400f)
                        start()
                    }
                    SpringAnimation(dialogContainer, DynamicAnimation.SCALE_Y, 1F).apply {
                        spring.setDampingRatio(0.3f)
                        spring.setStiffness(400f)
                        start()
                    }
                    // Both glows are hidden until the delayed burst below makes them visible.
                    findViewById<ImageView>(R.id.glow_one).alpha = 0f
                    findViewById<ImageView>(R.id.glow_two).alpha = 0f
                    // Once the view has been laid out, the burst is posted 200 ms later, so it
                    // starts after the container has begun springing in.
                    afterLaidOut { it.postDelayed({
                        // The first glow jumps to scale 0.4 at full opacity, then over 360 ms
                        // fades out while growing to scale 1 and turning to 120 degrees.
                        findViewById<ImageView>(R.id.glow_one).run {
                            // The clamp leaves 0.4 unchanged; a value such as 1.5 would become 1.
                            val scale = 0.4f.interpolated()
                            scaleX = scale
                            scaleY = scale
                            rotation = 0f
                            alpha = 1f
                            animate()
                                .setDuration(360)
                                .setInterpolator(Interpolators.EASE_IN)
                                .alpha(0f)
                                .scaleX(1f)
                                .scaleY(1f)
                                .rotation(120f)
                                .start()
                        }
                        // With four evenly spaced keyframes over 1300 ms, the second glow fades to
                        // 0.5 in about 433 ms, holds there for about 433 ms and then fades back to
                        // 0.
                        AnimatorSet().apply {
                            playTogether(listOf(
                                ObjectAnimator.ofFloat(
                                    findViewById<ImageView>(
                                        R.id.glow_two
                                    ),
                                    "alpha",
                                    0f,
                                    0.5f,
                                    0.5f,
                                    0f
                                ).apply {
                                    interpolator = Interpolators.EASE_IN_OUT
                                    duration = 1300
                                }
                            ))
                            start()
                        }
                    }, 200L) }
                    // The logo's scale-in uses the same 200 ms value as the glow burst delay.
                    findViewById<ImageView>(R.id.productLogoImageView)
                        .scaleInDelayed(200L)
                }
        }
    }

    /**
     * Clamps a float into the range 0 to 1.
     */
    private fun Float.interpolated() = this.coerceIn(0f, 1f)

}

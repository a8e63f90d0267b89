/*
 * Shows a dialog announcing purchases of a single product. onCreate inflates the layout with a
 * context set to the configured locale, fades it in and springs the container from 0.8 to full
 * scale. It then fills images, texts and buttons from purchases.purchases and purchases.items.
 * Both the OK and close buttons log the same event and call fadeOutAndDismiss. The activity is
 * held weakly, and if it is gone when onCreate runs, no content is set up.
 */
package app.donation

import analytics.Analytics
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.addDropShadow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.dynamicanimation.animation.DynamicAnimation as SpringAnimations
import androidx.dynamicanimation.animation.SpringAnimation as SpringAnimator
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import app.backdrop.PathIconDrawable
import app.id.model.Notification
import app.id.model.ShopItem
import app.sound.SoundPlayer
import app.ui.util.ImageLoader
import app.ui.util.applyFont
import app.ui.util.setTouchFeedback
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.ClientWindowDialog
import drawing.PathPainter
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import display.Density
import java.lang.ref.WeakReference
import java.util.Locale

internal class PurchasesReceivedDialog(activity: Activity,val purchases: Notification.PurchasesReceived): ClientWindowDialog(activity, R.style.SupercellIdTheme) {

    /**
     * Assigned only in onCreate; it stays null if onCreate returned early, which fadeOutAndDismiss
     * handles.
     */
    private var dialogView: View? = null
    /**
     * A weak reference does not keep the activity from being collected, so every use must handle a
     * null result.
     */
    private val activityRef = WeakReference(activity)

    /**
     * Fades the view out over 150 ms and dismisses in onAnimationEnd, so the dialog closes only
     * after the fade finishes.
     */
    fun fadeOutAndDismiss() {
        dialogView?.animate()
            ?.setDuration(150)
            ?.setInterpolator(Interpolators.DECELERATE)
            ?.alpha(0f)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@PurchasesReceivedDialog.dismiss()
                }
            })
            ?.start()
        ?: run {
            this.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before any window or content setup when the activity has been collected.
        val activity = this.activityRef.get() ?: return
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            @Suppress("DEPRECATION")
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // When a_2.o(activity) is true, the window becomes fullscreen and not touch-modal, so
            // touches outside it go to windows behind.
            if (a_2.o(activity)) {
                @Suppress("DEPRECATION")
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        val locale = SupercellId.sharedServices.configuration.locale
        // Copies the activity configuration with only the locale replaced, so views inflated
        // through localizedContext resolve resources for the configured locale rather than the
        // device locale.
        val config = Configuration(activity.resources.configuration).also { it.setLocale(locale) }
        val localizedContext = activity.createConfigurationContext(config)
        val inflater = LayoutInflater.from(localizedContext)

        // No parent is passed, and the layout direction is set explicitly from the configured RTL
        // flag.
        dialogView = inflater.inflate(R.layout.dialog_notification_purchases_received, null, false).apply {
            layoutDirection = if (SupercellId.sharedServices.configuration.isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        }
        setContentView(dialogView!!)
        // Starts fully transparent and fades to opaque over 300 ms.
        dialogView?.alpha = 0f
        dialogView?.animate()
            ?.setDuration(300)
            ?.setInterpolator(Interpolators.DECELERATE)
            ?.alpha(1f)
            ?.start()

        // Without a product, the dialog is dismissed after its content was already set, and
        // nothing below runs.
        val product = purchases.purchases ?: run { this.dismiss(); return;}
        // Lowercasing with Locale.ENGLISH keeps the key stable under locales with special casing
        // rules; for example, language "FR" looks up "fr" and then "en". If both are missing, the
        // title is null.
        val productTitle = product.titleMap[SupercellId.sharedServices.configuration.language.lowercase(Locale.ENGLISH)] ?: product.titleMap["en"]
        val productDescription = product.descriptionMap[SupercellId.sharedServices.configuration.language.lowercase(Locale.ENGLISH)] ?: product.descriptionMap["en"]

        a_2.K(ImageLoader.loadBitmap(product.backgroundImageUrl), dialogView!!.findViewById<ShapeableImageView>(R.id.productBackground)) { imageView, bitmap ->
            imageView.setImageBitmap(bitmap)
        }
        a_2.K(ImageLoader.loadBitmap(product.imageUrl), dialogView!!.findViewById<ShapeableImageView>(R.id.productImageView)) { imageView, bitmap ->
            imageView.setImageBitmap(bitmap)
        }
        a_2.K(ImageLoader.loadBitmap(product.logoImageUrl), dialogView!!.findViewById<ImageView>(R.id.productLogoImageView)) { imageView, bitmap ->
            imageView.setImageBitmap(bitmap)
        }

        dialogView!!.findViewById<View>(R.id.productCard).addDropShadow()

        dialogView!!.findViewById<TextView>(R.id.productTitleTextView).apply {
            applyFont(R.font.supercell_text_android_bd)
            // Plain text rather than a text key, because the value already comes from the
            // product's localized maps and may be null.
            text = productTitle
        }

        dialogView!!.findViewById<TextView>(R.id.productDescriptionTextView).apply {
            applyFont(R.font.supercell_text_android_a_rg)
            text = productDescription
        }

        dialogView!!.findViewById<TextView>(R.id.supercellStoreTextView).apply {
            applyFont(R.font.supercellheadline_heavy)
            setTextKey("ingame_purchases_received_popup_store")
        }

        dialogView!!.findViewById<TextView>(R.id.titleTextView).apply {
            applyFont(R.font.supercellheadline_heavy)
            setTextKey("ingame_purchases_received_popup_title")
        }

        // The quantity text is filled only for more than one unit and a known title, while the
        // group's visibility below depends on count alone.
        if (purchases.count > 1 && productTitle != null) {
            dialogView!!.findViewById<TextView>(R.id.quantityTextView).apply {
                applyFont(R.font.supercell_text_android_md)
                setTextKeyWithReplacements("ingame_purchases_received_quantity", Pair("count", purchases.count.toString()), Pair("title", productTitle))
            }
        }

        dialogView!!.findViewById<Group>(R.id.quantityGroup).apply {
            visibility = if (purchases.count > 1) View.VISIBLE else View.GONE
        }

        dialogView!!.findViewById<TextView>(R.id.descriptionTextView).apply {
            applyFont(R.font.supercell_text_android_a_rg)
            // With items all of one known type, for example application "app" and type label
            // "Gems", the key becomes "ingame_purchases_received_popup_description_app_gems".
            // Mixed types, an UNKNOWN type or an empty item list (group count 0) leave the base
            // key. listOfNotNull drops the null entry, so no trailing underscore is joined.
            setTextKey(
                listOfNotNull(
                    "ingame_purchases_received_popup_description",
                    if (purchases.items.groupBy { it.type }.run { size == 1 && keys.single() != ShopItem.ItemType.UNKNOWN })
                        "${product.application}_${purchases.items.groupBy { it.type }.keys.single().label.lowercase(Locale.ENGLISH)}"
                    else null).joinToString("_")
            )
        }

        dialogView!!.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
            applyFont(R.font.supercell_text_android_bd)
            setTouchFeedback(soundEffect = SoundPlayer.SoundEffect.BUTTON_01)
            setTextKey("ingame_purchases_received_popup_ok_btn")
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Analytics.trackEvent(SupercellId.sharedServices.analytics, "Purchases Received Popup", "click")
                    // Same analytics event and fade-out path as the close button.
                    fadeOutAndDismiss()
                }
            })
        }

        dialogView!!.findViewById<ImageView>(R.id.closeButton).apply {
            // Close icon built from a filled circle and a stroked path
            val size = 40 * Density.scale
            val circlePath = Path()
            circlePath.addOval(RectF(0f, 0f, 40f, 40f), Path.Direction.CCW)
            a_2.C(circlePath)
            val circlePaint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
            }
            val circle = PathPainter.withColor(localizedContext, R.color.gray91, circlePaint, circlePath, circlePaint)
            val crossPath = Path()
            a_2.c(crossPath, 13, 13)
            a_2.t(crossPath, 14, 14)
            a_2.v(crossPath, -14, 0)
            a_2.t(crossPath, 14, -14)
            a_2.C(crossPath)
            val crossPaint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                // The stroke width is scaled by density like the icon size, with round caps on the
                // cross's line ends.
                strokeWidth = 3 * Density.scale
                strokeCap = Paint.Cap.ROUND
            }
            val cross = PathPainter.withColor(localizedContext, R.color.black, crossPaint, crossPath, crossPaint)
            // The circle is listed before the cross, so the stroked cross appears over the filled
            // circle.
            setImageDrawable(PathIconDrawable("CrossStoreDialog", size, size, circle, cross))
            setTouchFeedback()
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Analytics.trackEvent(SupercellId.sharedServices.analytics, "Purchases Received Popup", "click")
                    fadeOutAndDismiss()
                }
            })
        }

        dialogView!!.findViewById<ConstraintLayout>(R.id.dialogContainer).apply {
            // The container starts at 80% scale so the springs below can grow it to full size.
            scaleX = 0.8f
            scaleY = 0.8f
            // Spring animations on the container's scale
            SpringAnimator(this, SpringAnimations.SCALE_X, 1f).apply {
                // A damping ratio below 1 makes the spring overshoot and oscillate before settling
                // at scale 1, and both axes use identical settings so the card stays proportional.
                spring.setDampingRatio(0.3f)
                spring.setStiffness(400f)
                start()
            }
            SpringAnimator(this, SpringAnimations.SCALE_Y, 1f).apply {
                spring.setDampingRatio(0.3f)
                spring.setStiffness(400f)
                start()
            }
        }
    }
}

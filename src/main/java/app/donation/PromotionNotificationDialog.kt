/*
 * Builds the promotion notification shown inside the shared notification dialog. createView
 * inflates the layout, bindView fills it from the promotion's optional data and wires both
 * buttons, and onShown and onDismissing log events. Remote images and fonts are passed to a_2
 * helpers together with small stateless setter objects, which look up their target views by id
 * when invoked. Texts styled with an outline or shadow are rebuilt into a bidi-wrapped spannable
 * that carries OutlinedShadowSpan. A layout listener enlarges the icon once the message reaches
 * three lines.
 */
package app.donation

import androidx.core.widget.TextViewCompat
import analytics.Analytics
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.addDropShadow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.BidiFormatter
import app.id.model.Notification
import app.sound.SoundPlayer
import app.ui.util.ImageLoader
import app.ui.util.applyArabicFixes
import app.ui.util.applyFont
import app.ui.util.setTouchFeedback
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.OutlinedShadowSpan
import com.sellerex.id.view.WidthAdjustingMultilineButton
import display.Density as Screen
import io.sentry.android.ndk.a_2
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred

/**
 * Each instance serves one promotion, and every event-log acknowledgement it sends carries that
 * promotion's token.
 */
class PromotionNotificationDialog(dialog: NotificationDialog, private val promotion: Notification.Promotion) : NotificationDialog.NotificationView(dialog, promotion) {
    companion object {
        /**
         * Matches runs that contain no Unicode directional marks, embeddings, overrides or
         * isolates and no whitespace, which in practice means single words.
         */
        private val BIDI_STRIP_PATTERN = Regex("[^\u200E\u200F\u202A\u202B\u202C\u202D\u202E\u2066\u2067\u2068\u2069\\s]+")
    }

    /**
     * Built once per dialog, with the locale's direction as its context, so each wrap decision
     * compares against the UI direction.
     */
    private val bidiFormatter = run {
        val isRtl = SupercellId.sharedServices.localeInfo.isRTL
        BidiFormatter.getInstance(isRtl)
    }

    /**
     * Passing false leaves attaching the view to the caller, while the parent still supplies
     * layout params for inflation.
     */
    override fun createView(inflater: LayoutInflater, parent: FrameLayout): View {
        val view = inflater.inflate(R.layout.dialog_notification_promotion, parent, false)
        return view
    }

    /**
     * Dismissal and showing each send the token to the event log and report a matching analytics
     * event.
     */
    override fun onDismissing() {
        SupercellId.sharedServices.apply {
            eventLog.acknowledgeNotification("dismiss", promotion.token)
            Analytics.report(analytics, "Promotion Notification", "dismiss")
        }
    }

    override fun onShown() {
        SupercellId.sharedServices.apply {
            eventLog.acknowledgeNotification("show", promotion.token)
            Analytics.report(analytics, "Promotion Notification", "show")
        }
    }

    /**
     * When data is null, no images or localized texts are applied and the layout's defaults stay,
     * but both buttons are still wired.
     */
    override fun bindView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).addDropShadow()

        view.findViewById<TextView>(R.id.messageTextView).applyArabicFixes()
        view.findViewById<WidthAdjustingMultilineButton>(R.id.openButton).applyArabicFixes()
        view.findViewById<WidthAdjustingMultilineButton>(R.id.dismissButton).applyArabicFixes()

        promotion.data?.apply {
            // Each remote image is optional, and a null URL or a null load result skips it.
            backgroundUrl?.let { url ->
                ImageLoader.images.load(url)?.let {
                    a_2.K(it, view, BackgroundImageSetter)
                }
            }

            backgroundIconUrl?.let { url ->
                ImageLoader.getImage(url)?.let {
                    a_2.K(it, view, BackgroundIconSetter)
                }
            }

            iconUrl?.let { url ->
                ImageLoader.getImage(url)?.let {
                    a_2.K(it, view, IconSetter)
                }
            }

            // Without localization, or for a text it lacks, the text from the layout is left as it is.
            localization?.let { localization ->
                val messageText = view.findViewById<TextView>(R.id.messageTextView)
                // The style may be null, and applyTextStyle then sets only the text and its
                // direction.
                localization.messageText?.let { messageText.applyTextStyle(it, messageStyle) }

                val dismissText = view.findViewById<WidthAdjustingMultilineButton>(R.id.dismissButton)
                localization.dismissButtonText?.let { dismissText.applyTextStyle(it, dismissButtonStyle) }

                val openText = view.findViewById<WidthAdjustingMultilineButton>(R.id.openButton)
                localization.openButtonText?.let { openText.applyTextStyle(it, openButtonStyle) }
            }

            openButtonBackgroundUrl?.let { url ->
                ImageLoader.images.load(url)?.let {
                    a_2.K(it, view, OpenBackgroundSetter)
                }
            }
        }

        val openButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.openButton)
        openButton.setTouchFeedback(SoundPlayer.SoundEffect.BUTTON_01, 0)
        // Both buttons report the same analytics "click", so only the event-log action ("link" or
        // "cancel") tells them apart.
        openButton.setOnClickListener {
            // Both buttons are disabled first so a second tap during the dismiss animation cannot
            // send another acknowledgement or dismiss.
            view.findViewById<View>(R.id.dismissButton).isEnabled = false
            view.findViewById<View>(R.id.openButton).isEnabled = false

            SupercellId.sharedServices.apply {
                eventLog.acknowledgeNotification("link", promotion.token)
                Analytics.report(analytics, "Promotion Notification", "click")
            }

            dialog.dismissWithAnimation(this@PromotionNotificationDialog)

            // The link is handed over after dismissal starts, and a null link only closes the
            // dialog.
            promotion.data?.link?.let {
                a_2.B(dialog.activity, it)
            }
        }

        // The dismiss button background is read outside the data block, through its own null-safe
        // chain.
        promotion.data?.dismissButtonBackgroundUrl?.let { url ->
            ImageLoader.images.load(url)?.let {
                a_2.K(it, view, DismissBackgroundSetter)
            }
        }

        val dismissButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.dismissButton)
        dismissButton.setTouchFeedback(SoundPlayer.SoundEffect.BUTTON_01, 0)
        dismissButton.setOnClickListener {
            view.findViewById<View>(R.id.dismissButton).isEnabled = false
            view.findViewById<View>(R.id.openButton).isEnabled = false

            SupercellId.sharedServices.apply {
                eventLog.acknowledgeNotification("cancel", promotion.token)
                Analytics.report(analytics, "Promotion Notification", "click")
            }

            dialog.dismissWithAnimation(this@PromotionNotificationDialog)
        }

        // The listener holds the root view and removes itself once it acts, so the icon resize
        // runs at most once.
        view.findViewById<TextView>(R.id.messageTextView).addOnLayoutChangeListener(MessageLayoutListener(view))
    }

    /**
     * The setters are singletons and keep no state, and they find their target by id inside the
     * view they are given.
     */
    private object BackgroundImageSetter: Function2<View, Bitmap, Unit> {
        override fun invoke(view: View, bitmap: Bitmap) {
            view.findViewById<View>(R.id.backgroundView).background = BitmapDrawable(view.resources, bitmap)
        }
    }

    private object BackgroundIconSetter: Function2<View, Bitmap, Unit> {
        override fun invoke(view: View, bitmap: Bitmap) {
            // The safe call tolerates a layout that lacks this image view, and the icon setter
            // does the same.
            view.findViewById<ImageView>(R.id.backgroundIconView)?.setImageBitmap(bitmap)
        }
    }

    private object IconSetter: Function2<View, Bitmap, Unit> {
        override fun invoke(view: View, bitmap: Bitmap) {
            view.findViewById<ImageView>(R.id.iconView)?.setImageBitmap(bitmap)
        }
    }

    private object OpenBackgroundSetter: Function2<View, Bitmap, Unit> {
        override fun invoke(view: View, bitmap: Bitmap) {
            view.findViewById<View>(R.id.openButton).background = BitmapDrawable(view.resources, bitmap)
        }
    }

    private object DismissBackgroundSetter: Function2<View, Bitmap, Unit> {
        override fun invoke(view: View, bitmap: Bitmap) {
            view.findViewById<View>(R.id.dismissButton).background = BitmapDrawable(view.resources, bitmap)
        }
    }

    /**
     * Colour, size, line height, outline and shadow are each optional, and only the ones present
     * are applied.
     */
    private fun TextView.applyTextStyle(text: String, textStyle: Notification.Promotion.TextStyle?) {
        // With no style or no font URL, the deferred is already completed exceptionally, so it
        // carries an error instead of a typeface, and FontErrorHandler provides the bundled font.
        val fontLoader = textStyle?.fontUrl?.let {
            ImageLoader.fonts.load(it)
        } ?: CompletableDeferred<Typeface>().apply { completeExceptionally(Exception()) }

        a_2.G(fontLoader, this, TypefaceSetter, FontErrorHandler) {
            textStyle?.textColor?.let {
                setTextColor(it.toInt())
            }

            if (textStyle != null) {
                // Any style clears the layout's own shadow so it does not stack with
                // OutlinedShadowSpan.
                setShadowLayer(0.0F, 0.0F, 0.0F, 0)
            }

            // Sizes are in dip, so the platform scales them by density.
            textStyle?.textSize?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, it.toFloat())
            }

            textStyle?.lineHeight?.let {
                // The value is truncated to an Int before scaling, so a line height of 20 at
                // density 2.625 gives 52.5, which rounds to 53 pixels.
                TextViewCompat.setLineHeight(this, (it.toInt() * Screen.density).roundToInt())
            }

            val outline = textStyle?.outline
            val shadow = textStyle?.shadow

            // Spans are built only when an outline or shadow exists, and otherwise the plain
            // string is set.
            if (outline != null || shadow != null) {
                val outlineColor = outline?.color ?: 0
                // Missing parts default to zero, and widths and offsets are scaled to pixels, so
                // an outline width of 2 at density 3 becomes 6.
                val outlineWidth = outline?.let { it.width * Screen.density } ?: 0.0F
                val shadowRadius = shadow?.let { it.radius * Screen.density } ?: 0.0F
                val shadowDx = shadow?.let { it.dx * Screen.density } ?: 0.0F
                val shadowDy = shadow?.let { it.dy * Screen.density } ?: 0.0F
                val shadowColor = shadow?.color ?: 0

                val spannableString = SpannableStringBuilder()
                var start = 0
                var end = 0

                // Wrap each stretch of text whose direction differs from the current one
                var isContextRtl = bidiFormatter.isRtlContext
                // With an LTR context, "Hi שלום you" yields "Hi " (whitespace before the RTL word
                // ends the LTR part), then "שלום", and after the loop " you". Whitespace next to a
                // run in the context direction joins that run.
                BIDI_STRIP_PATTERN.findAll(text).forEach { matchResult ->
                    val match = matchResult.value
                    val isMatchRtl = bidiFormatter.isRtl(match)
                    if (isContextRtl != isMatchRtl) {
                        // The part ends at the new word's start only when the new word runs
                        // against the formatter's context, so separators stay with the
                        // context-direction side.
                        if (bidiFormatter.isRtlContext != isMatchRtl) {
                            end = matchResult.range.start
                        }

                        val perPart = text.substring(start, end)
                        if (perPart.isNotEmpty()) {
                            spannableString.append(bidiFormatter.unicodeWrap(perPart))
                        }

                        isContextRtl = isMatchRtl
                        start = end
                        end = matchResult.range.endInclusive + 1
                    } else {
                        end = matchResult.range.endInclusive + 1
                    }
                }

                // The text after the last direction switch (or all of it, if there was no switch)
                // is always wrapped and appended.
                if (start < text.length) {
                    val perPart = text.substring(start, text.length)
                    spannableString.append(bidiFormatter.unicodeWrap(perPart))
                }

                // unicodeWrap may insert marks, so the word ranges are found again in the built
                // string rather than reused from text, and the spans skip marks and whitespace.
                for (matchResult in BIDI_STRIP_PATTERN.findAll(spannableString)) {
                    spannableString.setSpan(
                        OutlinedShadowSpan(outlineColor, outlineWidth, shadowColor, shadowRadius, shadowDx, shadowDy),
                        matchResult.range.start,
                        matchResult.range.endInclusive + 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }

                setText(spannableString)
            } else {
                setText(text)
            }

            // The direction is forced from the locale whether or not a style was given.
            textDirection = if (SupercellId.sharedServices.localeInfo.isRTL) {
                View.TEXT_DIRECTION_RTL
            } else {
                View.TEXT_DIRECTION_LTR
            }
        }
    }

    /**
     * All caps is turned off and the Arabic fixes are reapplied after the custom typeface replaces
     * the layout's typeface.
     */
    private object TypefaceSetter: Function2<TextView, Typeface, Unit> {
        override fun invoke(textView: TextView, typeface: Typeface) {
            textView.isAllCaps = false
            textView.typeface = typeface
            textView.applyArabicFixes()
        }
    }

    /**
     * The exception is ignored, and any failed or absent font falls back to the bundled medium
     * text font.
     */
    private object FontErrorHandler: Function2<TextView, Exception, Unit> {
        override fun invoke(textView: TextView, it: Exception) {
            textView.applyFont(R.font.supercell_text_android_md)
        }
    }

    /**
     * Lays out the icon again once the message is long.
     */
    class MessageLayoutListener(private val view: View): View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
            // Below three lines the listener stays registered and checks again on the next layout
            // change.
            if (messageTextView.lineCount >= 3) {
                view.findViewById<TextView>(R.id.messageTextView).removeOnLayoutChangeListener(this)
                // Posting defers the change of layout params until after the current layout pass.
                view.findViewById<TextView>(R.id.messageTextView).post {
                    view.findViewById<ImageView>(R.id.iconView)?.apply {
                        val lp = view.findViewById<ImageView>(R.id.iconView)?.layoutParams
                        // The icon becomes 59 by 55 dp, which at density 3 is 177 by 165 pixels.
                        lp?.width = (59 * Screen.density).roundToInt()
                        lp?.height = (55 * Screen.density).roundToInt()
                        layoutParams = lp
                    }
                }
            }
        }

    }
}

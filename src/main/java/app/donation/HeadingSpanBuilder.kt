/*
 * Builds the heading text for a weakly held TextView. The localization string has its expressions
 * filled from the loader's localized strings, is tinted black and is stored as results["heading"].
 * A non-null avatar drawable becomes an inline image span under results["avatars"]. Both entries
 * then reach the view as params of the heading key.
 */
package app.donation

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.asset.replaceExpressions
import app.asset.setTextWithParams
import app.ui.util.DrawableImageSpan
import display.density
import spans.appendSpans
import com.sellerex.id.R
import kotlin.math.roundToInt

internal class HeadingSpanBuilder(val loader: AvatarLoader, val avatarDrawable: Drawable?) : (String) -> Unit {
    override fun invoke(headingLocalization: String) {
        // If the view has been garbage collected, nothing is built or stored.
        val view = loader.viewRef.get() ?: return

        SpannableStringBuilder().apply {
            appendSpans(
                    headingLocalization.replaceExpressions(LocalizedTextAppender(this@HeadingSpanBuilder)),
                    ForegroundColorSpan(view.context.getColor(R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }.also { loader.results["heading"] = it }

        if (avatarDrawable != null) {
            val height = (18f * density).roundToInt()
            // The width keeps the drawable's aspect ratio at the fixed height. For example, at
            // density 2 the height is 36, so a 100x50 drawable gets width 72; integer division
            // truncates.
            val width = avatarDrawable.intrinsicWidth * height / avatarDrawable.intrinsicHeight

            avatarDrawable.bounds = Rect(0, 0, width, height)
            SpannableStringBuilder().apply {
                appendSpans(" ", DrawableImageSpan(avatarDrawable) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }.also { loader.results["avatars"] = it }
        }

        view.setTextWithParams(loader.headingKey, loader.results)
    }
}

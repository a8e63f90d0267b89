/*
 * Builds label text for a TextView. The text is the given value followed by two spaces. When the
 * view has a context, a link-icon bitmap is laid over the final space as an ImageSpan aligned to
 * the bottom.
 */
package com.sellerex.id.ui.profileselector

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import graphics.BitmapUtils

object LabelWithIconBinder : (TextView, String) -> CharSequence {
    override fun invoke(view: TextView, value: String): CharSequence {
        return SpannableStringBuilder()
            .append(value)
            .append("  ")
            .apply {
                view.context?.let {
                    val bitmap = BitmapUtils.createLinkIcon(it)
                    // The span covers length - 1 to length, which is the last of the two appended
                    // spaces, so the first space stays as a gap before the icon.
                    setSpan(
                        ImageSpan(it, bitmap, ImageSpan.ALIGN_BOTTOM),
                        length - 1, length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
    }
}

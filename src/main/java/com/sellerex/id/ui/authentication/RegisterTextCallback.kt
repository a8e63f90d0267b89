/*
 * Builds the register line once both localized strings are known: the description, two spaces, the
 * button label with non-breaking spaces, two more spaces, and then three spans. A blue color and a
 * FaqLinkSpan cover the label plus the trailing spaces, and a link icon image replaces the last
 * character.
 */
package com.sellerex.id.ui.authentication

import android.content.Context
import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import com.sellerex.id.R
import com.sellerex.id.ui.authentication.AuthenticationFragment.RegisterDescriptionCallback
import graphics.BitmapUtils

class RegisterTextCallback(val callback: RegisterDescriptionCallback, val textBeforeLink: String) : Function1<String, Unit> {
    override operator fun invoke(buttonText: String) {
        // Returns quietly when the TextView has already been collected.
        val textView = callback.textViewRef.get() ?: return
        val context: Context? = textView.context

        if (context != null) {
            // Replacing each space with a no-break space keeps the label on one line and keeps its
            // length equal to buttonText.length, which the span offsets below rely on.
            val link = buttonText.replace(' ', '\u00a0')
            val builder = SpannableStringBuilder()
                    .append(textBeforeLink)
                    .append("  ")
                    .append(link)
                    .append("  ")

            // Example: description "Hi" and label "Sign up" give length 2 + 2 + 7 + 2 = 13, so the
            // span runs from 13 - 2 - 7 = 4 to 13, covering the label and both trailing spaces.
            builder.setSpan(
                    ForegroundColorSpan(
                            textView.resources.getColor(R.color.text_blue, null)
                    ),
                    builder.length - 2 - buttonText.length, builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val bitmap: Bitmap = BitmapUtils.createLinkIcon(context)
            // Only the final space (index 12 in the example) is drawn as the icon, so the icon
            // sits inside the clickable range.
            builder.setSpan(ImageSpan(context, bitmap, ImageSpan.ALIGN_BOTTOM),
                    builder.length - 1, builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                    FaqLinkSpan(this),
                    builder.length - 2 - buttonText.length, builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textView.text = builder
        }
    }
}

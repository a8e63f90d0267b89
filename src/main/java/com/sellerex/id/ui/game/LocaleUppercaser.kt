/*
 * Uppercases text using the locale from the shared settings, ignoring the text view passed in.
 */
package com.sellerex.id.ui.game

import android.widget.TextView
import com.sellerex.id.SupercellId

object LocaleUppercaser : (TextView, String) -> String {
    override fun invoke(textView: TextView, text: String): String {
        return text.toUpperCase(SupercellId.sharedServices.settings.locale)
    }
}

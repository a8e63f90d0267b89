package app.ui.util

import android.util.Patterns
import androidx.core.text.BidiFormatter
import androidx.core.text.TextDirectionHeuristicsCompat

/** Checks e-mail addresses as the login pages take them, and shows them inside localized texts. */
object EmailValidator {
    fun isValidEmail(email: CharSequence): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** Keeps the address one left-to-right run, so it reads the same inside right-to-left text. */
    fun formatEmail(email: String): String =
        BidiFormatter.getInstance().unicodeWrap(email, TextDirectionHeuristicsCompat.LTR)
}

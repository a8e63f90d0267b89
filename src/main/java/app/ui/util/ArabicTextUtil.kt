/*
 * Sets up text views for Arabic text: applyFixes swaps relative START/END gravity for absolute
 * LEFT/RIGHT and attaches an ArabicTextWatcher, applyFont first sets a typeface from FontLoader,
 * and the extension functions forward here.
 */
package app.ui.util

import android.annotation.SuppressLint
import android.view.Gravity
import android.widget.TextView
import androidx.core.view.GravityCompat

internal object ArabicTextUtil {
    /**
     * Matches characters from U+0600 to U+06FF, with single spaces or U+200C joining further such
     * runs, so two Arabic words split by one space form one match and a trailing space is
     * excluded.
     */
    val arabicPattern =
        "[\\u0600-\\u06FF]+([\\u0020\\u200c][\\u0600-\\u06FF]+)*".toRegex()

    private const val gravityFixEnabled = true

    @SuppressLint("RtlHardcoded")
    fun applyFixes(textView: TextView) {
        // Replace start/end gravity with left/right
        if (gravityFixEnabled) {
            // This block runs only when gravityFixEnabled is true.
            if (textView.gravity and GravityCompat.START == GravityCompat.START) {
                // XOR clears the START bits and OR sets LEFT, so START with TOP becomes LEFT with
                // TOP; END is then tested on the updated value.
                textView.gravity = (textView.gravity xor GravityCompat.START) or Gravity.LEFT
            }
            if (textView.gravity and GravityCompat.END == GravityCompat.END) {
                textView.gravity = (textView.gravity xor GravityCompat.END) or Gravity.RIGHT
            }
        }

        textView.addTextChangedListener(
            ArabicTextWatcher(
                textView
            )
        )
    }

    fun applyFont(textView: TextView, fontId: Int) {
        textView.typeface = FontLoader.load(textView.context, fontId)

        applyFixes(textView)
    }

    /** The name callers also use for applyFont. */
    fun apply(textView: TextView, fontId: Int) = applyFont(textView, fontId)
}

/** The extension forms callers use: `textView.applyFont(R.font.x)`, `setArabicTypeface`, `applyArabicFixes()`. */
fun TextView.applyFont(fontId: Int) = ArabicTextUtil.applyFont(this, fontId)

fun TextView.setArabicTypeface(fontId: Int) = ArabicTextUtil.applyFont(this, fontId)

fun TextView.applyArabicFixes() = ArabicTextUtil.applyFixes(this)

/*
 * Reacts to text changes in one text view: when the text contains Arabic, all-caps is switched off
 * and the text is upper-cased directly instead, and each Arabic run gets an ArabicSpan.
 * onTextChanged sets the allCapsRemoved flag that afterTextChanged reads, and a whole-text
 * annotation marks an editable as processed so later callbacks on it return early.
 */
package app.ui.util

import android.os.Build
import android.text.Annotation
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.widget.TextView
import com.sellerex.id.SupercellId
import com.sellerex.id.util.ArabicSpan

internal class ArabicTextWatcher(private val textView: TextView) : TextWatcher {
    /**
     * Set once and never cleared, so every later editable this watcher processes is upper-cased.
     */
    private var allCapsRemoved = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        text?.takeIf { ArabicTextUtil.arabicPattern.containsMatchIn(it) }?.let {
            val allCaps = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textView.isAllCaps
            } else {
                // Before API 28 there is no isAllCaps getter, so all-caps is detected by the class
                // name of the transformation method.
                textView.transformationMethod?.javaClass?.canonicalName == "android.text.method.AllCapsTransformationMethod"
            }
            if (allCaps) {
                textView.isAllCaps = false
                allCapsRemoved = true
            }
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        if (editable == null)
            return
        val spans = editable.getSpans(0, editable.length, Annotation::class.java)
        if (spans.any { it.key == APPLY_FIXES_ANNOTATION_KEY })
            return       // Already applied
        // The marker spans the whole text; INCLUSIVE_EXCLUSIVE lets text inserted at the start
        // fall inside it, but not text appended at the end.
        editable.setSpan(
            Annotation(APPLY_FIXES_ANNOTATION_KEY, APPLY_FIXES_ANNOTATION_VALUE),
            0, editable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // The all caps transformation was removed, so upper-case the text itself
        if (allCapsRemoved) {
            val upperCase = editable.toString().uppercase(SupercellId.sharedServices.localization.locale)
            if (editable.toString() != upperCase)
                // Replaced only when the case actually changes, so text that is already upper-case
                // is left untouched.
                editable.replace(0, editable.length, upperCase)
        }

        // Mark each run of Arabic text with an ArabicSpan
        ArabicTextUtil.arabicPattern.findAll(editable).forEach {
            // range.last is inclusive, so a match over 2..5 becomes a span from 2 to 6.
            editable.setSpan(
                ArabicSpan(),
                it.range.first, it.range.last + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    private companion object {
        private const val APPLY_FIXES_ANNOTATION_KEY = "SupercellIdApplyFixes"
        private const val APPLY_FIXES_ANNOTATION_VALUE = "true"
    }
}

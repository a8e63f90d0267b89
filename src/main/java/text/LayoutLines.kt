package text

import android.text.Layout
import java.text.BreakIterator

/**
 * Width of the widest line, in pixels.
 */
fun Layout.maxLineWidth(): Float = (0 until lineCount).maxOfOrNull { getLineWidth(it) } ?: 0f

/**
 * True when some line is cut short by an ellipsis.
 */
fun Layout.isEllipsized(): Boolean = (0 until lineCount).any { getEllipsisCount(it) > 0 }

/**
 * True when the text does not wrap cleanly: a line is ellipsized, or a line ends inside a word
 * because the word is wider than the line.
 */
fun Layout.shouldShrinkText(): Boolean {
    if (isEllipsized()) return true
    val words = BreakIterator.getWordInstance()
    words.setText(text.toString())
    // The last line ends with the text, which is always a boundary.
    return (0 until lineCount - 1).any { !words.isBoundary(getLineEnd(it)) }
}

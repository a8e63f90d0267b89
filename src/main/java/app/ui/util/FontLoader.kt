package app.ui.util

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/**
 * Loads the app's font resources (R.font.*); the typefaces are cached by ResourcesCompat.
 */
object FontLoader {
    @JvmStatic
    fun load(context: Context, fontId: Int): Typeface? = ResourcesCompat.getFont(context, fontId)
}

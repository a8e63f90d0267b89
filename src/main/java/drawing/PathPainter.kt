package drawing

import android.content.Context
import android.graphics.Paint
import android.graphics.Path
import androidx.annotation.ColorRes

object PathPainter {
    /**
     * Gives [paint] the colour of [colorRes] and pairs [path] with [pathPaint], as a PathIconDrawable
     * entry. Callers pass the same paint twice.
     */
    @JvmStatic
    fun withColor(context: Context, @ColorRes colorRes: Int, paint: Paint, path: Path, pathPaint: Paint): Pair<Path, Paint> {
        paint.color = context.getColor(colorRes)
        return Pair(path, pathPaint)
    }
}

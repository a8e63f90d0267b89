package graphics

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import app.backdrop.PathIconDrawable

object BitmapUtils {
    /** The external-link icon, in the link colour and at its own size, for an ImageSpan after a link text. */
    @JvmStatic
    fun createLinkIcon(context: Context): Bitmap = PathIconDrawable.IconFactory.createExternalLink(context).toBitmap()
}

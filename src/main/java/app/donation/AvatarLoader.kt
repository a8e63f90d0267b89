/*
 * When the avatar drawable arrives (possibly null), this registers a HeadingSpanBuilder with the
 * shared image loader for the url, carrying the drawable and this loader's view, strings, results
 * and heading key.
 */
package app.donation

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

internal class AvatarLoader(
        val url: String,
        val viewRef: WeakReference<TextView>,
        val localizedStrings: Map<String, String>,
        val results: LinkedHashMap<String, CharSequence>,
        val headingKey: String
) : (Drawable?) -> Unit {
    override fun invoke(drawable: Drawable?) {
        SupercellId.sharedServices.imageLoader.addListener(url, HeadingSpanBuilder(this, drawable))
    }
}

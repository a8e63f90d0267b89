/*
 * Intercepts view inflation to attach localization keys read from custom XML attributes. TextViews
 * get textKey, and EditTexts also get hintKey through a localizer listener. ImageViews get srcKey,
 * read as a string resource, a literal value, or a styled attribute, plus a fadeInExternalDrawable
 * flag. Attributes are looked up in the raw AttributeSet by their resource entry names with a null
 * namespace. A boolean tag on each view marks it as handled, so a view seen again is not processed
 * twice.
 */
package app.asset

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor as Interceptor2
import io.github.inflationx.viewpump.Interceptor.Chain
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

class LocalizedViewInflater : Interceptor2 {
    override fun intercept(chain: Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view
        val context = result.context
        val attrSet = result.attrs
        if (view != null) {
            // The tag is set even when no key attribute was found, so every handled view is
            // skipped on later passes.
            val tag = view.getTag(R.id.remoteresources_tag_id) as? Boolean
            if (tag != true) {
                if (view is TextView) {
                    val textKeyAttr = context.resources.getResourceEntryName(R.attr.textKey)
                    attrSet?.getAttributeValue(null, textKeyAttr)?.let { value ->
                        view.setTextKey(value, null)
                    }
                    // An EditText is also a TextView, so it received textKey above and can take a
                    // hint key as well.
                    if (view is EditText) {
                        val hintKeyAttr = context.resources.getResourceEntryName(R.attr.hintKey)
                        val hintValue = attrSet?.getAttributeValue(null, hintKeyAttr)
                        if (hintValue != null) {
                            // The listener captures only a weak reference, so it does not itself
                            // hold the EditText, and it stops updating once the view is collected.
                            val reference = WeakReference(view)
                            val callback: (String) -> Unit = { hint -> reference.get()?.hint = hint }
                            editTextCallbacks[view] = callback
                            SupercellId.sharedServices.localizer.addListener(hintValue, callback)
                        }
                    }
                } else if (view is ImageView) {
                    val srcKey = R.attr.srcKey
                    val drawableKeyAttr = context.resources.getResourceEntryName(srcKey)

                    // A value that names a resource, such as @string/..., yields a positive id and
                    // is resolved through getString. Otherwise the attribute's literal text is
                    // used.
                    val resource = attrSet?.getAttributeResourceValue(null, drawableKeyAttr, -1) ?: -1
                    var drawableKey = if (resource > 0)
                        context.getString(resource)
                    else attrSet?.getAttributeValue(null, drawableKeyAttr)

                    // Fall back to the styled attribute value
                    if (drawableKey.isNullOrEmpty()) {
                        // obtainStyledAttributes also resolves values supplied through styles and
                        // themes. The TypedArray is recycled even if getString throws.
                        val array = context.obtainStyledAttributes(attrSet, intArrayOf(srcKey))
                        drawableKey = try {
                            array.getString(0)?.takeIf { it.isNotEmpty() }
                        } finally {
                            array.recycle()
                        }
                    }

                    val fadeIn = context.resources.getResourceEntryName(R.attr.fadeInExternalDrawable).let { fadeInAttr ->
                        attrSet?.getAttributeBooleanValue(null, fadeInAttr, false) == true
                    }

                    drawableKey?.let { key ->
                        view.setImageKey(key, fadeIn)
                    }
                }
                view.setTag(R.id.remoteresources_tag_id, true)
            }
        }

        // The view is handed back unchanged through a rebuilt result.
        val builder = result.toBuilder()
        return builder.view(view).build()
    }
}

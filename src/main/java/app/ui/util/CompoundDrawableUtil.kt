/*
 * Loads a named asset and sets it as a text view's start compound drawable, using the given bounds
 * when a size is passed and the drawable's intrinsic bounds otherwise, with both paths going
 * through afterLaidOut.
 */
package app.ui.util

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

internal object CompoundDrawableUtil {
    fun loadCompoundDrawable(view: TextView, fileName: String, size: Rect?) {
        // Held weakly so the pending load does not keep the view alive; if the view is gone when
        // the asset arrives, the drawable is dropped.
        val weakView = WeakReference(view)

        SupercellId.sharedServices.assetLoader.loadAsset(
            fileName
        ) { drawable, _ ->
            val currentView = weakView.get()
            currentView?.apply {
                setCompoundDrawable(this, drawable, size)
            }
        }
    }

    fun setCompoundDrawable(view: TextView, drawable: Drawable, size: Rect?) {
        if (size != null) {
            drawable.bounds = size
            view.afterLaidOut {
                view.setCompoundDrawablesRelative(drawable, null, null, null)
            }
        } else {
            view.afterLaidOut {
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    drawable,
                    null,
                    null,
                    null
                )
            }
        }
    }
}

/*
 * Success callback that turns a loaded bitmap into a circular drawable using the given resources.
 * It reports the drawable to onSuccess with the index fixed at construction, so the caller can
 * tell which slot it fills.
 */
package app.ui.util

import android.content.res.Resources
import android.graphics.Bitmap
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

internal class CircleBitmapCallback(
    private val index: Int,
    private val resources: Resources,
    private val onSuccess: (index: Int, drawable: RoundedBitmapDrawable) -> Unit,
    private val onError: (index: Int, error: String) -> Unit,
) : ((ExtensionReceiver, Bitmap) -> Unit) {
    override fun invoke(p1: ExtensionReceiver, p2: Bitmap) {
        val iconDrawable = RoundedBitmapDrawableFactory.create(resources, p2)
        iconDrawable.isCircular = true
        onSuccess(index, iconDrawable)
    }
}

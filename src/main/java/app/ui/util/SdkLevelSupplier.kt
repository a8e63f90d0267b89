/*
 * Chooses hardware layers from API 28 onward, software layers before that.
 */
package app.ui.util

import android.os.Build
import android.view.View

object SdkLevelSupplier : Function0<Int> {
    override fun invoke(): Int = if (Build.VERSION.SDK_INT >= 28) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_SOFTWARE
}

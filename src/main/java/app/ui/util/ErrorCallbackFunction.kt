/*
 * Failure callback that reports its fixed index to onCompleted with an empty message string,
 * whatever exception arrives.
 */
package app.ui.util

import androidx.core.graphics.drawable.RoundedBitmapDrawable

internal class ErrorCallbackFunction(
    private val index: Int,
    private val onSuccess: (index: Int, drawable: RoundedBitmapDrawable) -> Unit,
    private val onCompleted: (Int, String) -> Unit,
) : ((ExtensionReceiver, Exception) -> Unit) {
    override fun invoke(p1: ExtensionReceiver, p2: Exception) {
        onCompleted(this.index, "")
    }
}

/*
 * Fires the wrapped PendingIntent on any exception, which it otherwise ignores.
 */
package com.sellerex.id

import android.app.PendingIntent

class ExceptionSendCallback(private val pendingIntent: PendingIntent) : (Exception) -> Unit {

    override fun invoke(exception: Exception) {
        pendingIntent.send()
    }
}

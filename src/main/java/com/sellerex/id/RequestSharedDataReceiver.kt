package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CompletableDeferred

/**
 * The last receiver of one shared-data request to targetPackage. The answer itself comes through
 * pendingIntent to SharedDataReceiverBroadcastReceiver; an app that sends none within the wait
 * counts as having no data, so the request does not wait for it forever.
 */
class RequestSharedDataReceiver(
    private val targetPackage: String,
    private val pendingIntent: PendingIntent,
    private val answer: CompletableDeferred<String>,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (answer.complete("")) pendingIntent.cancel()
        }, 5000)
    }
}

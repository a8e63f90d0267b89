/*
 * Acts as a timeout for one request. On any broadcast it waits one second, fires the stored
 * PendingIntent, and then completes the validator with an empty string.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import kotlinx.coroutines.delay

import concurrency.launchCoroutine

import kotlinx.coroutines.CompletableDeferred

class SharedDataRequestReceiver(
    val senderPackage: String,
    val pendingIntent: PendingIntent,
    private val validator: CompletableDeferred<String>) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        launchCoroutine {
            // Wait a second before sending and completing with an empty result
            delay(1000L)
            try {
                pendingIntent.send()
            } catch (e: Exception) {}

            // complete returns false if a real result already completed the validator, so that
            // earlier result is kept.
            if (validator.complete("")) {
                val requestedPackage = senderPackage
            }
        }
    }
}

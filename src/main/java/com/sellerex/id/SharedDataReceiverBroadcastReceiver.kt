/*
 * Completes a pending request from a reply broadcast. The data URI's authority names the replying
 * app and its query names the request id. Together they select the matching WhitelistCache entry,
 * which is completed with the result extra.
 */
package com.sellerex.id

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.sharedata.WhitelistCache

class SharedDataReceiverBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val uri = intent.data
        if (uri != null) {
            val destinationAppPackage = uri.authority

            if (destinationAppPackage != null) {
                val requestId = intent.data?.query

                if (requestId != null) {
                    // A missing result completes with an empty string, so whoever waits on the
                    // entry still resumes.
                    val result = intent.getStringExtra("result") ?: ""

                    // Complete the pending request registered for this request id and app
                    val cacheEntry = WhitelistCache.cache[requestId]?.get(destinationAppPackage)
                    cacheEntry?.get()?.complete(result)
                }
            }
        }
    }
}

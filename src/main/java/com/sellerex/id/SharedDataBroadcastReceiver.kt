/*
 * Answers an app's request, which carries its PendingIntent under "sender" and a lookup key under
 * "key". A sender whose creator package is unknown gets an empty send right away. Otherwise the
 * whitelist is passed to a_2 along with a reply callback and an exception callback, both of which
 * answer through that same PendingIntent.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.sharedata.SharedDataWhitelistStore

import io.sentry.android.ndk.a_2

class SharedDataBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val senderPendingIntent = intent.getParcelableExtra<PendingIntent>("sender")

            if (senderPendingIntent != null) {
                val returnKey = intent.getStringExtra("key")

                senderPendingIntent.toString()

                val destinationAppPackage = senderPendingIntent.creatorPackage

                if (destinationAppPackage == null) {
                    senderPendingIntent.send()
                } else {
                    // Reply once the whitelist of allowed apps and their certificates is available
                    val whitelist = SharedDataWhitelistStore.get(context).whitelist
                    a_2.I(whitelist, WhitelistReplyCallback(destinationAppPackage, returnKey, context, senderPendingIntent))
                    a_2.f(whitelist, ExceptionSendCallback(senderPendingIntent))
                }
            }
        } catch (e: Exception) {
        }
    }
}

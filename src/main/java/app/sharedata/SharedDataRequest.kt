/*
 * Asks every other whitelisted app that is installed and signed with its listed certificate for
 * the data stored under one key. For each such package it takes the pending result from
 * WhitelistCache, sends an ordered broadcast that carries the key and a PendingIntent aimed back
 * at this app, and passes the same pending result to the broadcast's result receiver. The Deferred
 * it returns is built from awaiting all those pending results together.
 */
package app.sharedata

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.sellerex.id.SharedDataRequestReceiver as RequestSharedDataReceiver
import com.sellerex.id.SharedDataReceiverBroadcastReceiver
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class SharedDataRequest(
    val context: Context,
    val key: String,
): (Map<String, String>) -> Deferred<List<String>> {
    override fun invoke(whitelist: Map<String, String>): Deferred<List<String>> {
        val installed = whitelist
            .filterKeys { it != context.packageName }
            .filterKeys {
                // whitelist[it]!! cannot fail because it is a key of this same map. A missing
                // package or any lookup error makes isSignatureValid return false, which drops
                // that entry.
                SignatureUtils.isSignatureValid(context, it, whitelist[it]!!)
            }
        val targets = installed
            .mapValues { (targetPackage, _) ->
                WhitelistCache[key, targetPackage]
            }
        val promises = targets
            .map { (targetPackage, dataAvailableFuture) ->
                val requestDataIntent = Intent("com.sellerex.id.GetSharedData")
                    .setPackage(targetPackage)
                // The authority holds the target package and the query holds the key, so intents
                // for different targets differ in their data. As a result, getBroadcast with the
                // shared request code 1 does not reuse one target's PendingIntent for another.
                val sharedDataReceiverIntent = Intent(context, SharedDataReceiverBroadcastReceiver::class.java)
                    .setData(Uri.Builder()
                        .authority(targetPackage)
                        .query(key)
                        .build()
                    )
                // FLAG_ONE_SHOT allows the PendingIntent to be sent only once, and FLAG_MUTABLE
                // lets the sender add extras when it fires it.
                val pendingIntent = PendingIntent.getBroadcast(context, 1, sharedDataReceiverIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE)
                requestDataIntent.putExtra("sender", pendingIntent)
                requestDataIntent.putExtra("key", key)

                val receiver = RequestSharedDataReceiver(targetPackage, pendingIntent, dataAvailableFuture)
                // The initial result code is RESULT_CANCELED, and the result receiver sees that
                // code unless a receiver of the broadcast sets a different one.
                context.sendOrderedBroadcast(requestDataIntent, null, receiver, null, Activity.RESULT_CANCELED, null, null)

                dataAvailableFuture
            }
        val result = a_2.M(GlobalScope.async { promises.awaitAll() }, NonEmptyFilter)
        // WhitelistCache.clear(key) drops every pending result for this key, so a later request
        // creates new ones.
        a_2.e(result) { WhitelistCache.clear(key) }
        return result
    }
}

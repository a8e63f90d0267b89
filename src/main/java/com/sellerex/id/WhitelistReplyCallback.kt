/*
 * Receives the whitelist that maps package names to certificates and replies to the requesting app
 * through its PendingIntent. The stored value for the key is attached only when the app is
 * whitelisted and its signature matches that certificate. Every other case gets a plain send with
 * no result.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import app.sharedata.SignatureUtils
import app.ui.util.SharedDataStore

class WhitelistReplyCallback(private val senderPackage: String, private val key: String?, private val context: Context, private val pendingIntent: PendingIntent) : (Map<String, String>) -> Unit {

    override fun invoke(whitelist: Map<String, String>) {
        val destinationUnverifiedCertificate = whitelist[senderPackage]

        // Only whitelisted apps with a matching signing certificate get the stored value
        if (destinationUnverifiedCertificate != null && SignatureUtils.isSignatureValid(context, senderPackage, destinationUnverifiedCertificate)) {
            key?.let {
                val result = SharedDataStore.factory[context].store?.read(it)

                if (result != null) {
                    val responseIntent = Intent()
                    responseIntent.putExtra("result", result)
                    // The response intent is filled into the sender's intent, so the requester
                    // reads the value from the "result" extra.
                    pendingIntent.send(context, 0, responseIntent)
                } else {
                    pendingIntent.send()
                }
            } ?: pendingIntent.send()
        } else {
            pendingIntent.send()
        }
    }
}

/*
 * Handles shareLink requests from a web page by opening the system share chooser with the uri's
 * link parameter as plain text. A broadcast to KGSelectorReceiver reports the target that the user
 * picks.
 */
package com.teltarix.web.protocol;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.teltarix.Logger;
import com.teltarix.log.KGSelectorReceiver;
import com.teltarix.util.ResourceUtil;

public class ShareLinkHandler extends WebAppProtocolHandler {
    private static final String TAG = "ShareLinkHandler";

    public ShareLinkHandler() {
        super("shareLink");
    }

    @Override
    public String handleInternal(WebView webView, Uri webUri) {
        String textMsg = webUri.getQueryParameter("link");
        Logger.d(TAG, "shareLink: " + textMsg);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textMsg);
        sendIntent.setType("text/plain");

        Intent shareReceiver = new Intent(webView.getContext(), KGSelectorReceiver.class);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 1 with FLAG_UPDATE_CURRENT makes every share reuse one PendingIntent, and
        // each call replaces its extras with this receiver intent.
        PendingIntent pending = PendingIntent.getBroadcast(webView.getContext(), 1, shareReceiver, flag);
        Intent chooserShareIntent = Intent.createChooser(sendIntent, ResourceUtil.getString(webView.getContext(), "zinny_sdk_share_application_select"), pending.getIntentSender());
        // Unlike the clipboard handler, this starts the chooser on the calling thread, then
        // returns null.
        webView.getContext().startActivity(chooserShareIntent);

        return null;
    }
}

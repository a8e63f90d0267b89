/*
 * Handles copyToClipboard requests from a web page by copying the uri's text query parameter to
 * the system clipboard on the UI thread.
 */
package com.teltarix.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.teltarix.Logger;
import com.teltarix.core.CoreManager;
import com.teltarix.util.InputUtil;

public class CopyToClipboardHandler extends WebAppProtocolHandler {
    public CopyToClipboardHandler() {
        super("copyToClipboard");
    }

    @Override
    public String handleInternal(final WebView webView, final Uri webUri) {
        // The copy is posted to the activity's UI thread, so handleInternal returns null at once,
        // before the clipboard changes.
        CoreManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String valueCopy = webUri.getQueryParameter("text");
                Logger.d("CopyToClipboardHandler", "copy text: " + valueCopy);
                // The same value goes in as both of the last two arguments; a missing text
                // parameter gives null here.
                InputUtil.setClipboardText(webView.getContext(),valueCopy, valueCopy);
            }
        });

        return null;
    }
}

package com.teltarix.web.protocol;

import android.net.Uri;
import android.webkit.WebView;

/** Handles one action that a web page of the game SDK asks for by URL, e.g. copyToClipboard. */
public abstract class WebAppProtocolHandler {
    private final String action;

    protected WebAppProtocolHandler(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /** Runs the action with the URL's parameters; returns a result for the page, or null. */
    public abstract String handleInternal(WebView webView, Uri webUri);
}

/*
 * Runnable that hides a TitanWebView and then empties its inner web view by clearing history and
 * cache, loading a blank page and releasing memory. Finally it sets the parent container to GONE.
 */
package app.ui.webview;

import android.view.View;

import com.sellerex.titan.TitanWebView;

public final class ResetWebViewTask implements Runnable {
    public final TitanWebView webView;

    public ResetWebViewTask(TitanWebView titanWebView) {
        this.webView = titanWebView;
    }

    @Override
    public void run() {
        TitanWebView tw = webView;
        tw.hide();
        tw.webView.clearHistory();
        // Passing true also clears cached files on disk, not only the in-memory cache.
        tw.webView.clearCache(true);
        tw.webView.loadUrl("about:blank");
        tw.webView.freeMemory();
        ((View) tw.webView.getParent()).setVisibility(8);
    }
}

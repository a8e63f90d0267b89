/*
 * Runnable that loads a URL into a TitanWebView's inner web view and records it as that view's
 * current url.
 */
package app.ui.webview;

import android.webkit.WebView;

import com.sellerex.titan.TitanWebView;

public final class LoadUrlTask implements Runnable {
    public final TitanWebView webView;
    public final String url;

    public LoadUrlTask(TitanWebView tw, String u) {
        this.webView = tw;
        this.url = u;
    }

    @Override
    public void run() {
        TitanWebView tw = this.webView;
        String u = this.url;
        WebView webview = tw.webView;
        // When the inner view does not exist yet, nothing loads and tw.url keeps its old value.
        if (webview != null) {
            webview.loadUrl(u);
            tw.url = u;
        }
    }
}

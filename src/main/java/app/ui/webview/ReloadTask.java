/*
 * Runnable that reloads the current page of a TitanWebView's inner web view.
 */
package app.ui.webview;

import com.sellerex.titan.TitanWebView;

public final class ReloadTask implements Runnable {
    public final TitanWebView webView;

    public ReloadTask(TitanWebView titanWebView) {
        this.webView = titanWebView;
    }

    @Override
    public void run() {
        webView.webView.reload();
    }
}

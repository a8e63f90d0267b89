/*
 * Runs a JavaScript snippet in the wrapped web view with no result callback, and does nothing once
 * the inner view is gone.
 */
package tasks;

import com.sellerex.titan.TitanWebView;

public final class EvalTask implements Runnable {
    public final TitanWebView webView;
    public final String js;

    public EvalTask(TitanWebView webView, String js) {
        this.webView = webView;
        this.js = js;
    }

    @Override
    public void run() {
        if (webView.webView != null) {
            webView.webView.evaluateJavascript(js, null);
        }
    }
}

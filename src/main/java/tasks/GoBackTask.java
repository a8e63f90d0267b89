package tasks;

import com.sellerex.titan.TitanWebView;

/**
 * Goes one page back in the web view's history. The second constructor argument is the task kind,
 * 0 for going back, the only kind.
 */
public final class GoBackTask implements Runnable {
    public final TitanWebView webView;

    public GoBackTask(TitanWebView webView, int kind) {
        this.webView = webView;
    }

    @Override
    public void run() {
        if (webView.webView != null && webView.webView.canGoBack()) {
            webView.webView.goBack();
        }
    }
}

package tasks;

import com.sellerex.titan.TitanWebView;

/**
 * Refreshes the cached back-history flag that canGoBack returns on any thread.
 */
public final class PageFinishedUiTask implements Runnable {
    public final TitanWebView.TitanWebViewClient client;

    public PageFinishedUiTask(TitanWebView.TitanWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        TitanWebView owner = client.owner;
        if (owner.webView != null) {
            owner.historyAvailable = owner.webView.canGoBack();
        }
    }
}

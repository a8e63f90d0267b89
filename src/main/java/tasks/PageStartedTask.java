/*
 * Carries a page-start event and its URL from a web view client to the TitanWebView that owns it,
 * run later.
 */
package tasks;

import com.sellerex.titan.TitanWebView;

public final class PageStartedTask implements Runnable {
    public final TitanWebView.TitanWebViewClient client;
    public final String url;

    public PageStartedTask(TitanWebView.TitanWebViewClient client, String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void run() {
        client.owner.onPageStarted(url);
    }
}

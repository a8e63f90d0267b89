/*
 * Loads the HTML string as UTF-8 text/html with no base URL and no history URL, and is skipped
 * once the inner web view is gone.
 */
package tasks;

import com.sellerex.titan.TitanWebView;

public final class LoadHtmlTask implements Runnable {
    public final TitanWebView webView;
    public final String html;

    public LoadHtmlTask(TitanWebView webView, String html) {
        this.webView = webView;
        this.html = html;
    }

    @Override
    public void run() {
        if (webView.webView != null) {
            webView.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}

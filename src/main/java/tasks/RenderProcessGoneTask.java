package tasks;

import android.webkit.WebView;

import com.sellerex.titan.TitanWebView;

/**
 * Replaces a web view whose renderer died with a new one, with the same visibility, reloading the
 * last URL.
 */
public final class RenderProcessGoneTask implements Runnable {
    public final TitanWebView.TitanWebViewClient client;
    public final int visibility;

    public RenderProcessGoneTask(TitanWebView.TitanWebViewClient client, int visibility) {
        this.client = client;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        TitanWebView owner = client.owner;
        WebView dead = owner.webView;
        if (dead == null) {
            return;
        }
        owner.container.removeView(dead);
        dead.destroy();
        owner.createWebView();
        if (owner.webView != null) {
            owner.webView.setVisibility(visibility);
            owner.webView.setAlpha(1.0f);
            if (owner.url != null) {
                owner.webView.loadUrl(owner.url);
            }
        }
    }
}

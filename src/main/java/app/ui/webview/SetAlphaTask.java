/*
 * Runnable that sets the opacity of a TitanWebView's inner web view to a fixed alpha value, where
 * 0 is fully transparent and 1 is opaque.
 */
package app.ui.webview;

import com.sellerex.titan.TitanWebView;

public final class SetAlphaTask implements Runnable {
    public final TitanWebView webView;
    public final float alpha;

    public SetAlphaTask(TitanWebView titanWebView, float f) {
        this.webView = titanWebView;
        this.alpha = f;
    }

    @Override
    public void run() {
        TitanWebView titanWebView = this.webView;
        float f = this.alpha;
        titanWebView.webView.setAlpha(f);
    }
}

/*
 * Runnable that installs a new TouchDelegate as the touch listener of a TitanWebView's inner web
 * view, replacing any listener set before it, such as the gesture listener that GestureSetupTask
 * installs.
 */
package app.ui.webview;

import com.sellerex.titan.TitanWebView;

public final class ClearTouchTask implements Runnable {
    public final TitanWebView webView;

    public ClearTouchTask(TitanWebView titanWebView) {
        this.webView = titanWebView;
    }

    @Override
    public void run() {
        TitanWebView titanWebView = webView;
        titanWebView.webView.setOnTouchListener(new TouchDelegate());
    }
}

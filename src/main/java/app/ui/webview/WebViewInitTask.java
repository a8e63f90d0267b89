/*
 * Runnable that creates a TitanWebView's views once. It adds a full-screen container to the
 * activity window, builds the chrome client tied to parentWebView, and creates the inner web view.
 * If that works, it adds a hidden full-screen container for custom views and can turn on web
 * content debugging. If the inner web view already exists, nothing happens, so the task can be
 * posted more than once.
 */
package app.ui.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.TitanWebView;

public final class WebViewInitTask implements Runnable {
    public final TitanWebView webView;
    public final GameApp app;
    public final TitanWebView parentWebView;
    public final boolean debuggable;

    public WebViewInitTask(TitanWebView webView, GameApp app, TitanWebView parentWebView, boolean debuggable) {
        this.webView = webView;
        this.app = app;
        this.parentWebView = parentWebView;
        this.debuggable = debuggable;
    }

    @Override
    public void run() {
        TitanWebView webView = this.webView;
        GameApp instance = this.app;
        TitanWebView parentWebView = this.parentWebView;
        boolean debuggable = this.debuggable;
        // The null check is what keeps a second run from adding another set of containers.
        if (webView.webView == null) {
            // hasBeenShown starts true only if the device is in landscape (orientation 2) when the
            // view is created; LayoutTask and TranslateTask read this flag.
            webView.hasBeenShown = instance.getResources().getConfiguration().orientation == 2;
            webView.container = new FrameLayout(instance);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(-1, -1);
            webView.container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // -1 by -1 is MATCH_PARENT in both directions, so the container covers the whole
            // content area.
            instance.getWindow().addContentView(webView.container, containerParams);
            webView.chromeClient = webView.new TitanWebChromeClient(parentWebView);
            webView.createWebView();
            // createWebView may leave the inner view null; the custom-view container and the
            // debugging flag are then skipped.
            if (webView.webView != null) {
                webView.customViewContainer = new FrameLayout(instance);
                FrameLayout.LayoutParams customViewParams = new FrameLayout.LayoutParams(-1, -1);
                webView.customViewContainer.setVisibility(8);
                customViewParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                // Added after the web view container, so it sits above it in the same content
                // frame, and it stays GONE until it is needed.
                instance.getWindow().addContentView(webView.customViewContainer, customViewParams);
                if (debuggable) {
                    // This setting is static, so it turns on debugging for every WebView in the
                    // process, not only this one.
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
    }
}

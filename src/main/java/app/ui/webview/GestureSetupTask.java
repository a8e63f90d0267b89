/*
 * Runnable that turns on gesture handling for a TitanWebView's inner web view. It builds a
 * GestureDetector around a SwipeRightListener and wraps it in a GestureTouchListener.
 */
package app.ui.webview;

import android.view.GestureDetector;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.TitanWebView;

public final class GestureSetupTask implements Runnable {
    public final TitanWebView webView;
    public final TitanWebView gestureSource;

    public GestureSetupTask(TitanWebView w, TitanWebView g) {
        this.webView = w;
        this.gestureSource = g;
    }

    @Override
    public void run() {
        TitanWebView tw = this.webView;
        TitanWebView source = this.gestureSource;
        // The listener is an inner-class instance bound to gestureSource, which can be a different
        // TitanWebView from the one whose touches are watched.
        GestureDetector detector = new GestureDetector(GameApp.getInstance(), source.new SwipeRightListener());
        tw.webView.setOnTouchListener(new GestureTouchListener(detector));
    }
}

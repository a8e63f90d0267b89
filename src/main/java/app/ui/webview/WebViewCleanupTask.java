/*
 * Runnable whose action is chosen by kind. Kind 0 treats target as a TitanWebView: it makes the
 * web view transparent and invisible, hides the soft keyboard, clears focus, and reapplies the
 * app's system UI visibility at once and again after a delay. Any other kind treats target as a
 * FrameMetricsTracker.
 */
package app.ui.webview;

import android.view.inputmethod.InputMethodManager;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.TitanWebView;

public final class WebViewCleanupTask implements Runnable {
    /**
     * Chooses both the action and the type that target is cast to; a target of the wrong type
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public WebViewCleanupTask(Object object, int kind) {
        this.kind = kind;
        this.target = object;
    }

    public void run() {
        switch (this.kind) {
            // Alpha 0 and INVISIBLE leave the view in the layout, so its space is kept, unlike
            // GONE.
            case 0: {
            TitanWebView tw = (TitanWebView) this.target;
            tw.webView.setAlpha(0.0f);
            tw.webView.setVisibility(4);
            GameApp instance = GameApp.getInstance();
            InputMethodManager inputMethodManager = (InputMethodManager) instance.getSystemService("input_method");
            if (inputMethodManager != null) {
                // The keyboard is closed using the web view's window token, so this has to run
                // before the view is detached.
                inputMethodManager.hideSoftInputFromWindow(tw.webView.getWindowToken(), 0);
            }
            tw.webView.clearFocus();
            instance.setSystemUiVisibility();
            // Applies the system UI setting a second time after 2000 ms, on top of the immediate
            // call above.
            instance.setSystemUiVisibilityDelayed(2000L);
            break;
            }

            // This branch handles every kind except 0.
            default:
            // Detaches the frame metrics listener from every tracked activity that is still alive.
            ((io.sentry.android.core.FrameMetricsTracker) target).a.stop();
            break;
        }
    }
}

package app.ui.webview;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.FrameMetricsAggregator;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.TitanWebView;

import java.lang.ref.WeakReference;

/**
 * Kind 0 hides a TitanWebView; any other kind detaches frame metrics listeners from tracked
 * activities.
 */
public final class WebViewCleanupTask implements Runnable {
    public final int kind;
    public final Object target;

    public WebViewCleanupTask(Object object, int kind) {
        this.kind = kind;
        this.target = object;
    }

    public void run() {
        switch (this.kind) {
            case 0: {
            TitanWebView tw = (TitanWebView) this.target;
            tw.webView.setAlpha(0.0f);
            // 4 is View.INVISIBLE, so the view keeps its layout space.
            tw.webView.setVisibility(4);
            GameApp instance = GameApp.getInstance();
            InputMethodManager inputMethodManager = (InputMethodManager) instance.getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(tw.webView.getWindowToken(), 0);
            }
            tw.webView.clearFocus();
            instance.setSystemUiVisibility();
            // System UI flags are applied now and again 2000 ms later.
            instance.setSystemUiVisibilityDelayed(2000L);
            break;
            }

            default:
            // Detach the frame metrics listener from every tracked activity that is still alive
            FrameMetricsAggregator.a_2 frameMetricsAggregator = ((io.sentry.android.core.d_2) target).a.a;
            // Walks backwards so removing the entry at size does not shift entries still to visit.
            for (int size = frameMetricsAggregator.c.size() - 1; size >= 0; size--) {
                WeakReference<Activity> reference = (WeakReference<Activity>) frameMetricsAggregator.c.get(size);
                Activity activity = reference.get();
                // Entries whose activity has been collected are left in the list.
                if (reference.get() != null) {
                    activity.getWindow().removeOnFrameMetricsAvailableListener(frameMetricsAggregator.d);
                    frameMetricsAggregator.c.remove(size);
                }
            }
            break;
        }
    }
}

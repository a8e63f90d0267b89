package app.ui.webview;

import android.view.View;
import android.view.animation.Animation;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.TitanWebView;

/**
 * At the end of a move animation that hides the web view, hides it and its parent and tells the
 * engine on the view thread.
 */
public final class TranslateAnimationListener implements Animation.AnimationListener {
    public final TitanWebView webView;
    public final boolean hide;

    public TranslateAnimationListener(TitanWebView webView, boolean hide) {
        this.webView = webView;
        this.hide = hide;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (hide) {
            webView.webView.setVisibility(View.GONE);
            ((View) webView.webView.getParent()).setVisibility(View.GONE);
            GameApp.getInstance().runOnView(webView::hideNative);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

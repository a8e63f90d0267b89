/*
 * Runnable that moves or hides a TitanWebView. Unless input is enabled and hasBeenShown is set, it
 * runs a TranslateAnimation whose listener gets the hide flag. In the other case there is no
 * animation: a hide request sets the view and its parent to GONE at once and posts hideNative, and
 * a show request does nothing.
 */
package app.ui.webview;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.TitanWebView;

public final class TranslateTask implements Runnable {
    public final TitanWebView webView;
    public final boolean hide;
    public final float fromX;
    public final float toX;
    public final float fromY;
    public final float toY;
    public final float duration;

    public TranslateTask(TitanWebView webView, boolean hide, float fromX, float toX, float fromY, float toY, float duration) {
        this.webView = webView;
        this.hide = hide;
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.duration = duration;
    }

    @Override
    public void run() {
        TitanWebView tw = this.webView;
        boolean hide = this.hide;
        float fx = this.fromX;
        float tx = this.toX;
        float fy = this.fromY;
        float ty = this.toY;
        float du = this.duration;
        // This is the reverse of the condition LayoutTask uses to choose between the given
        // rectangle and the swapped one.
        if (!tw.inputEnabled || !tw.hasBeenShown) {
            TranslateAnimation animation = new TranslateAnimation(fx, tx, fy, ty);
            // Duration is given in seconds and converted to whole milliseconds by truncation; 0.25
            // becomes 250 and 0.0005 becomes 0.
            animation.setDuration((int) (du * 1000.0f));
            // Keeps the view at its final translated position after the animation ends instead of
            // snapping it back.
            animation.setFillAfter(true);
            animation.setAnimationListener(new TranslateAnimationListener(tw, hide));
            tw.webView.startAnimation(animation);
        } else if (hide) {
            tw.webView.setVisibility(8);
            ((View) tw.webView.getParent()).setVisibility(8);
            GameApp.getInstance().runOnView(() -> {
                tw.hideNative();
            });
        }
    }
}

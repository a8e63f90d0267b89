/*
 * Runnable that shows a TitanWebView and its parent and then sizes and places the web view through
 * its margin layout params. The rectangle is used as given only when the view has input enabled
 * and hasBeenShown is set; otherwise the width and height are swapped, and so are the two margins.
 * The chosen params are stored on the TitanWebView and applied to the view.
 */
package app.ui.webview;

import android.view.View;
import android.view.ViewGroup;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.R;
import com.sellerex.titan.TitanWebView;

public final class LayoutTask implements Runnable {
    public final TitanWebView webView;
    public final int top;
    public final int left;
    public final int height;
    public final int width;

    public LayoutTask(TitanWebView webView, int top, int left, int height, int width) {
        this.webView = webView;
        this.top = top;
        this.left = left;
        this.height = height;
        this.width = width;
    }

    @Override
    public void run() {
        TitanWebView tw = this.webView;
        int top = this.top;
        int left = this.left;
        int height = this.height;
        int width = this.width;
        tw.webView.setVisibility(View.VISIBLE);
        ((View) tw.webView.getParent()).setVisibility(View.VISIBLE);
        // Without margin params there are no margins to set, so the view is left visible with its
        // current layout.
        if (!(tw.webView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) tw.webView.getLayoutParams();
        // In this branch the app's orientation is also requested as 7, the stage view is hidden
        // and the system UI flags are set before the params are applied.
        if (tw.inputEnabled && tw.hasBeenShown) {
            GameApp.getInstance().setRequestedOrientation(7);
            View view = GameApp.getInstance().getWindow().findViewById(R.id.stage);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            tw.webView.setSystemUiVisibility(5894);
            l.width = width;
            l.height = height;
            l.leftMargin = left;
            l.topMargin = top;
        } else {
            // Example: top 10, left 20, height 300, width 400 gives width 300, height 400, left
            // margin 10 and top margin 20.
            l.width = height;
            l.height = width;
            l.leftMargin = top;
            l.topMargin = left;
        }
        // Stores the same params object that is applied below, so the stored copy and the view
        // share any later edits.
        tw.containerLayoutParams = l;
        tw.webView.setLayoutParams(l);
    }
}

/*
 * Editor-action listener attached by KeyboardEditText; when the keyboard reports action id 6, it
 * posts the shared InputOkAction through GameApp.runOnView.
 */
package app.ui.webview;

import android.view.KeyEvent;
import android.widget.TextView;

import com.sellerex.titan.GameApp;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == 6) {
            GameApp.getInstance().runOnView(KeyboardEditText.okAction);
            // Both branches return false, so the action is never reported as consumed and the
            // widget's own handling of it still runs.
            return false;
        }
        return false;
    }
}

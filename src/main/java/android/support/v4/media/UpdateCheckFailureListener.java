package android.support.v4.media;

import com.google.android.play.core.tasks.OnFailureListener;
import com.sellerex.titan.GameApp;

/**
 * Failure listener of the in-app update check: the failure is only reported to the debugger log.
 */
public final class UpdateCheckFailureListener implements OnFailureListener {
    @Override
    public void onFailure(Exception e) {
        GameApp.debuggerException(e);
    }
}

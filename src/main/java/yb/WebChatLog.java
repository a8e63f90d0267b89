package yb;

import android.util.Log;

/** Error logging of the web-chat code. */
public final class WebChatLog {
    private WebChatLog() {
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}

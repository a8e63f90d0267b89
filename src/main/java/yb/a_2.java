package yb;

import android.util.Log;

/** Error logging of the web-chat code (obfuscated name kept). */
public final class a_2 {
    private a_2() {
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}

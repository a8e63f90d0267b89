package m7;

import android.content.Context;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.TimeAlarm;

import java.util.Map;

/**
 * The help desk's push handling: each of its messages counts as one unread reply and is shown as a
 * notification that opens the game.
 */
public final class HelpDeskPushes {
    public static final String NOTIFICATION_TAG = "helpshift";
    private static int unreadCount;

    private HelpDeskPushes() {
    }

    public static synchronized int unreadReplies() {
        return unreadCount;
    }

    /** Handles one help-desk push on the UI thread; its text is under "alert". */
    public static void onPush(Map<String, String> data) {
        synchronized (HelpDeskPushes.class) {
            unreadCount++;
        }
        GameApp game = GameApp.getInstance();
        Context context = game.getApplicationContext();
        TimeAlarm.createNotification(context, data.get("alert"), data.get("title"), NOTIFICATION_TAG, null, null,
                NOTIFICATION_TAG, null, null, 0, game.getClass(), null);
    }

    /** The player read the help desk's replies. */
    public static synchronized void markRead() {
        unreadCount = 0;
    }
}

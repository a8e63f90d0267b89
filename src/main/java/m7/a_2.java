package m7;

import android.content.Context;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.TimeAlarm;

import java.util.Map;

/**
 * The help desk's push handling: each of its messages counts as one unread reply and is shown as a
 * notification that opens the game.
 */
public final class a_2 {
    public static final String NOTIFICATION_TAG = "helpshift";
    private static int unreadCount;

    private a_2() {
    }

    public static synchronized int a() {
        return unreadCount;
    }

    /** Handles one help-desk push on the UI thread; its text is under "alert". */
    public static void b(Map<String, String> data) {
        synchronized (a_2.class) {
            unreadCount++;
        }
        GameApp game = GameApp.getInstance();
        Context context = game.getApplicationContext();
        TimeAlarm.createNotification(context, data.get("alert"), data.get("title"), NOTIFICATION_TAG, null, null,
                NOTIFICATION_TAG, null, null, 0, game.getClass(), null);
    }

    /** The player read the help desk's replies. */
    public static synchronized void c() {
        unreadCount = 0;
    }
}

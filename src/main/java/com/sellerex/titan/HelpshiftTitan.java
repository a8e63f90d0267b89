package com.sellerex.titan;

/**
 * The engine's side of the help desk: its install keys, and the count of unread help-desk replies,
 * which the engine gets as push value kind 1.
 */
public final class HelpshiftTitan {
    public static String apiKey;
    public static String domain;
    public static String appId;

    private HelpshiftTitan() {
    }

    /** Keeps the first keys given; later calls change nothing. */
    public static synchronized void start(String apiKey, String domain, String appId) {
        if (HelpshiftTitan.appId != null) {
            return;
        }
        HelpshiftTitan.apiKey = apiKey;
        HelpshiftTitan.domain = domain;
        HelpshiftTitan.appId = appId;
    }

    /** Posted after any push task already queued, so the count includes it. */
    public static void requestNotificationCount() {
        GameApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameApp.queuePushNotificationValueUpdate(1, String.valueOf(m7.HelpDeskPushes.unreadReplies()), "helpshift");
            }
        });
    }
}

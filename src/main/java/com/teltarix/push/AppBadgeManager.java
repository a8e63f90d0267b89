/*
 * Sets the app's launcher badge count by two routes: a BADGE_COUNT_UPDATE broadcast naming the
 * package and the launcher activity, then ShortcutBadger. Counts below zero are clamped to 0. A
 * failure in one route is logged or swallowed so that the other route still runs. Registered
 * AppBadgeChangeListener instances get the count on the UI thread, but only when the private
 * overload is called with onlyNotify set to true; the public method passes false.
 */
package com.teltarix.push;

import android.content.Context;
import android.content.Intent;

import com.teltarix.Logger;
import com.teltarix.core.UiThreadManager;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

public class AppBadgeManager {

    private static final String TAG = "AppBadgeManager";

    /**
     * Every access to this list synchronizes on the list itself.
     */
    private static List<AppBadgeChangeListener> listeners = new ArrayList<>();

    private static void addAppBadgeChangeListener(AppBadgeChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private static void removeAppBadgeChangeListener(AppBadgeChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Posts one runnable per listener while holding the lock. The callbacks run later on the UI
     * thread, so removing a listener afterwards does not cancel a callback that is already queued.
     */
    private static void notifyAppBadgeChangeEvent(final int badgeCount) {
        synchronized (listeners) {
            for (final AppBadgeChangeListener listener : listeners) {
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChangeBadgeCount(badgeCount);
                    }
                });
            }
        }
    }

    public static void setAppBadge(Context context, int badgeCount) {
        setAppBadge(context, badgeCount, false);
    }

    /**
     * Returns quietly when the context is null. For example, a count of -3 is applied and reported
     * as 0.
     */
    private static void setAppBadge(Context context, int badgeCount, boolean onlyNotify) {
        Logger.d(TAG, "setAppBadge: " + badgeCount);
        if (context == null) {
            return ;
        }

        if (badgeCount < 0) {
            badgeCount = 0;
        }

        try {
            setAppBadgeImpl(context, badgeCount);
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
        }

        try {

            boolean ret = false;
            // A positive count is applied as given. Zero is also passed to applyCountOrThrow,
            // which clears the badge. ret only records, for the log, whether the call threw.
            if (badgeCount > 0) {
                try {
                    ShortcutBadger.applyCountOrThrow(context, badgeCount);
                    ret = true;
                } catch (ShortcutBadgeException e) {
                    e.getMessage();
                }

                Logger.i(TAG, "ShortcutBadger.applyCount: " + ret);
            } else {
                try {
                    ShortcutBadger.applyCountOrThrow(context, 0);
                    ret = true;
                } catch (ShortcutBadgeException e) {
                    e.getMessage();
                }
                Logger.i(TAG, "ShortcutBadger.removeCount: " + ret);
            }

            if (onlyNotify) {
                notifyAppBadgeChangeEvent(badgeCount);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
        }
    }

    private static void setAppBadgeImpl(Context context, int badgeCount) {
        String packageName = context.getPackageName();
        // The activity name comes from the package's launch intent, which is what the broadcast's
        // class-name extra carries.
        String launcherClassName = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        intent.putExtra("badge_count", badgeCount);

        context.sendBroadcast(intent);
    }

    public interface AppBadgeChangeListener {
        void onChangeBadgeCount(int badgeCount);
    }
}

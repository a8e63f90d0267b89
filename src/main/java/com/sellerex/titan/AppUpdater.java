package com.sellerex.titan;

import android.content.Context;
import android.content.IntentSender;
import android.support.v4.media.d_2;

import com.google.android.play.core.appupdate.c_2;
import com.google.android.play.core.appupdate.e_2;
import com.google.android.play.core.appupdate.f_2;
import com.google.android.play.core.appupdate.g_2;
import com.google.android.play.core.appupdate.k_2;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.i_2;

public class AppUpdater {
    public static e_2 appUpdateManager;
    public static v4.a_2 updateListener;
    /**
     * Each call replaces the static manager and listener. Results arrive later through the task's
     * listeners.
     */
    public static void checkUpdate(final GameApp gameApp) {
        Context context = gameApp.getApplicationContext();
        appUpdateManager = new e_2(new k_2(context), context);
        updateListener = new v4.a_2() {  // Create a listener to track request updates.
            @Override
            public void a(Object state) {
                String.valueOf(state);
            }
        };
        // Request the update info for this package.
        k_2 updateService = appUpdateManager.a;
        String packageName = appUpdateManager.c.getPackageName();
        Task task;
        // With a null service field, nothing is logged or sent and the task comes from k_2.b().
        if (updateService.a != null) {
            k_2.e.b(4, "requestUpdateInfo(%s)", new Object[]{packageName});
            i_2 taskSource = new i_2<>();
            updateService.a.a(new f_2(updateService, taskSource, taskSource, packageName));
            task = taskSource.a();
        } else {
            task = k_2.b();
        }

        // Decide what to do once the update info is known.
        task.addOnSuccessListener(new OnSuccessListener<com.google.android.play.core.appupdate.a_2>() {
            @Override
            public void onSuccess(com.google.android.play.core.appupdate.a_2 appUpdateInfo) {
                int updateAvailable = appUpdateInfo.n();

                // The request path runs only when n() is 2 and b(c_2.c()) is non-null. Any other
                // case may still complete the update.
                if (updateAvailable != 2 || appUpdateInfo.b(c_2.c()) == null) {
                    if (appUpdateInfo.k() == 11) {
                        // Update downloaded: stop listening and complete the update.
                        e_2 manager = appUpdateManager;
                        v4.a_2 listener = updateListener;
                        // Locks are taken manager first, then registry. Other code holding both
                        // must keep this order.
                        synchronized (manager) {
                            v4.c_2 listenerRegistry = manager.b;
                            synchronized (listenerRegistry) {
                                listenerRegistry.a.b(4, "unregisterListener", new Object[0]);
                                b0.e_2.i(listener, "Unregistered Play Core listener should not be null.");
                                listenerRegistry.d.remove(listener);
                                listenerRegistry.c();
                            }
                        }
                        k_2 completeService = appUpdateManager.a;
                        String completePackageName = appUpdateManager.c.getPackageName();
                        if (completeService.a != null) {
                            k_2.e.b(4, "completeUpdate(%s)", new Object[]{completePackageName});
                            i_2 completeSource = new i_2<>();
                            completeService.a.a(new g_2(completeService, completeSource, completeSource, completePackageName));
                            // The completion task is not observed, so its result and failures are
                            // ignored here.
                            completeSource.a();
                        } else {
                            k_2.b();
                        }
                    }
                }
                else {
                    // Any exception, including SendIntentException from b(), is swallowed so this
                    // callback never throws.
                    try {
                        boolean shouldRequest = true;

                        String requestedTime = GameApp.getInstance().getKeyValue("LAST_APPUPDATE_REQUESTED");
                        // An empty value means no earlier request, so the update is requested.
                        if (!requestedTime.isEmpty()) {
                            // An unparsable stored time leaves shouldRequest true, and the bad
                            // value is overwritten below.
                            try {
                                // 86400000 ms is 24 hours, so at most one request per day. A clock
                                // set backwards gives a negative difference, which also suppresses
                                // the request.
                                if (System.currentTimeMillis() - Long.parseLong(requestedTime) <= 86400000L)
                                    shouldRequest = false;
                            } catch (NumberFormatException e) {
                                String.format("APP_UPDATE_REQUESTED_TIME (%s) is in invalid format", requestedTime);
                            }
                        }

                        if (shouldRequest) {
                            appUpdateManager.a(updateListener);
                            appUpdateManager.b(
                                    appUpdateInfo,
                                    gameApp);

                            // Stored only when a() and b() both return, so a failed attempt is
                            // retried on the next check.
                            gameApp.storeKeyValue("LAST_APPUPDATE_REQUESTED", Long.toString(System.currentTimeMillis()));
                        }
                    }
                    catch (Exception e) {}
                }

                // Resume an update that is already in progress.
                if (appUpdateInfo.n() == 3) {
                    // This check is separate from the branches above. It skips the daily limit and
                    // does not store a timestamp.
                    try {
                        appUpdateManager.a(updateListener);
                        appUpdateManager.b(
                                appUpdateInfo,
                                gameApp);
                    } catch (IntentSender.SendIntentException e) {
                    }
                }
            }
        });

        // On failure, d_2 receives the result and no success path runs.
        task.addOnFailureListener(new d_2());
    }
}

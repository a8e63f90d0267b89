package com.sellerex.titan;

import android.content.Context;
import android.content.IntentSender;
import android.support.v4.media.UpdateCheckFailureListener;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

public class AppUpdater {
    /** Request code of the update flow's activity result. */
    public static final int UPDATE_REQUEST_CODE = 41020;
    public static AppUpdateManager appUpdateManager;
    public static InstallStateUpdatedListener updateListener;
    /**
     * Each call replaces the static manager and listener. Results arrive later through the task's
     * listeners.
     */
    public static void checkUpdate(final GameApp gameApp) {
        Context context = gameApp.getApplicationContext();
        if (appUpdateManager != null && updateListener != null) {
            appUpdateManager.unregisterListener(updateListener);
        }
        appUpdateManager = AppUpdateManagerFactory.create(context);
        updateListener = new InstallStateUpdatedListener() {  // Create a listener to track request updates.
            @Override
            public void onStateUpdate(InstallState state) {
                String.valueOf(state);
            }
        };
        // Request the update info for this package.
        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();

        // Decide what to do once the update info is known.
        task.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                int updateAvailable = appUpdateInfo.updateAvailability();

                // The request path runs only when an update is available (2) and a flexible update
                // is allowed. Any other case may still complete the update.
                if (updateAvailable != 2 || !appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))) {
                    if (appUpdateInfo.installStatus() == 11) {
                        // Update downloaded: stop listening and complete the update.
                        appUpdateManager.unregisterListener(updateListener);
                        // The completion task is not observed, so its result and failures are
                        // ignored here.
                        appUpdateManager.completeUpdate();
                    }
                }
                else {
                    // Any exception, including SendIntentException from startUpdateFlowForResult, is swallowed so this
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
                            appUpdateManager.registerListener(updateListener);
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo, AppUpdateType.FLEXIBLE,
                                    gameApp, UPDATE_REQUEST_CODE);

                            // Stored only when both calls return, so a failed attempt is
                            // retried on the next check.
                            gameApp.storeKeyValue("LAST_APPUPDATE_REQUESTED", Long.toString(System.currentTimeMillis()));
                        }
                    }
                    catch (Exception e) {}
                }

                // Resume an update that is already in progress.
                if (appUpdateInfo.updateAvailability() == 3) {
                    // This check is separate from the branches above. It skips the daily limit and
                    // does not store a timestamp.
                    try {
                        appUpdateManager.registerListener(updateListener);
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo, AppUpdateType.FLEXIBLE,
                                gameApp, UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                    }
                }
            }
        });

        // On failure, UpdateCheckFailureListener receives the result and no success path runs.
        task.addOnFailureListener(new UpdateCheckFailureListener());
    }
}
